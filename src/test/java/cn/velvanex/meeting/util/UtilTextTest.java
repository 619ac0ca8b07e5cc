/*
 * Plain JUnit checks of the text helpers: width-aware name length and cutting, dashed room ids,
 * MD5 hex and date formatting. The default time zone is captured when the instance is built and
 * restored after each test, so the GMT+8 override in dateTexts cannot leak.
 */
package cn.velvanex.meeting.util;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

import cn.velvanex.meeting.util.md5.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UtilTextTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // 名字长度：中文算2，截取不超过上限且不截断字符
    @Test
    public void nameLengthAndCut() {
        // Each CJK character counts 2, so 1 + 1 + 2 + 2 = 6.
        assertEquals(6, StringUtils.getLength("ab中文"));
        // With a limit of 5: "ab" plus one CJK character is 4, and adding the next makes 6, so the
        // cut stops at 4.
        assertEquals("ab中", StringUtils.bSubstring("ab中文", 5));
        assertEquals("a", StringUtils.bSubstring("a\uD83D\uDE00", 3));
        String name = StringUtils.bSubstring("张三abc李四王五赵六孙七周八吴九郑十", Constants.INPUT_MAX_LENGTH);
        assertTrue(StringUtils.getLength(name) <= Constants.INPUT_MAX_LENGTH);
        assertEquals(name, StringUtils.bSubstring(name, Constants.INPUT_MAX_LENGTH));
    }

    @Test
    public void roomIdWithDashes() {
        assertEquals("123-456-789", StringUtils.roomIdInsert_("123456789"));
        assertEquals("", StringUtils.roomIdInsert_(null));
    }

    @Test
    public void md5OfPassword() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getStringMD5("123456"));
    }

    @Test
    public void dateTexts() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals("2023.11.15 06:13", DateUtils.getTimehhmm("1700000000", "yyyy.MM.dd HH:mm"));
        assertEquals("星期三", DateUtils.getWeek("2024.01.03"));
    }
}
