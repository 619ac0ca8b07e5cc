// Stand-in for the meeting SDK's whiteboard module, not the real SDK: shared boards as a list, no drawing.
package cn.priladex.avd;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MWhiteboard extends Listened<MWhiteboard.Listener> {
    public static class Whiteboard {
        final String id;

        Whiteboard(String id) {
            this.id = id;
        }
    }

    public interface Listener {
        void onCreateBoardNotify(Whiteboard wb);

        void onRemoveBoardNotify(String boardId);

        void onUpdateBoardNotify(Whiteboard wb);

        void onShareBoardNotify(Whiteboard wb);

        void onCloseBoardNotify(String boardId);
    }

    private final Room room;
    private Whiteboard local;
    private WhiteboardView view;
    private boolean toolbar;
    WhiteboardView.IOnTouchEventListener touchListener;
    WhiteboardView.IDrawToolbarListener drawListener;

    MWhiteboard(Room room) {
        this.room = room;
    }

    public static MWhiteboard getWhiteboard(Room r) {
        return r == null ? null : r.board;
    }

    public MWhiteboard showToolbar(boolean show) {
        toolbar = show;
        if (view != null) {
            view.toolView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public void onAttachView(WhiteboardView v) {
        view = v;
        v.board = this;
        showToolbar(toolbar);
    }

    public void setOnTouchEventListener(WhiteboardView.IOnTouchEventListener l) {
        touchListener = l;
    }

    public void setOnDrawToolVisibleListener(WhiteboardView.IDrawToolbarListener l) {
        drawListener = l;
    }

    // The attached view shows while a board is shared.
    @Override
    void fire(Room.Call<Listener> c) {
        Room.post(() -> {
            if (view != null) {
                view.setVisibility(hasWhiteboardShared() ? View.VISIBLE : View.GONE);
            }
        });
        super.fire(c);
    }

    public boolean hasWhiteboardShared() {
        return !getSharedWhiteBoards().isEmpty();
    }

    public boolean hasLocalWhiteboardShared() {
        return local != null;
    }

    public boolean isDrawToolVisible() {
        return view != null && view.toolView.ll_draw_tool.getVisibility() == View.VISIBLE;
    }

    public boolean isVisible() {
        return view != null && hasWhiteboardShared();
    }

    public List<Whiteboard> getSharedWhiteBoards() {
        List<Whiteboard> l = new ArrayList<>();
        for (Room o : room.all()) {
            if (o.board.local != null) {
                l.add(o.board.local);
            }
        }
        return l;
    }

    public int rebuildLocalWhiteboard() {
        return local == null ? Room.ERR_NOT_FOUND : 0;
    }

    public WhiteboardView getWhiteboardView() {
        return view;
    }

    // A leaver's board is closed by its own leave.
    public void onUserLeave(User u) {
    }

    /** Shares a new board: everyone in the room, this endpoint too, gets onShareBoardNotify. */
    public int createLocalWhiteboard(String title, String s2, int bgColorArgb) {
        if (!room.isJoined()) {
            return Room.ERR_NOT_FOUND;
        }
        if (local == null) {
            final Whiteboard wb = new Whiteboard(room.selfId() + "_board");
            local = wb;
            for (Room o : room.all()) {
                o.board.fire(l -> l.onShareBoardNotify(wb));
            }
        }
        return 0;
    }

    public int closeLocalBoard() {
        close(room.all());
        return 0;
    }

    private void close(List<Room> to) {
        if (local != null) {
            final String id = local.id;
            local = null;
            for (Room o : to) {
                o.board.fire(l -> l.onCloseBoardNotify(id));
            }
        }
    }

    public void dispose() {
        if (view != null) {
            view.board = null;
        }
        view = null;
        listener = null;
        touchListener = null;
        drawListener = null;
    }

    void drop() {
        close(room.others());
    }
}
