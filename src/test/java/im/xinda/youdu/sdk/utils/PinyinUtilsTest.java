package im.xinda.youdu.sdk.utils;

import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

/** Contact search matches names by every reading of each character, in full and by initials. */
public class PinyinUtilsTest {
    @Test
    public void everyReadingOfEachCharacterIsCombined() {
        List<String> full = PinyinUtils.INSTANCE.getPinyinCombinations("重a");
        assertTrue(full.toString(), full.contains("zhonga") && full.contains("chonga"));
        List<String> initials = PinyinUtils.INSTANCE.getPinyinVariants("银行");
        assertTrue(initials.toString(), initials.contains("yh") && initials.contains("yx"));
    }

    @Test
    public void aCharacterWithoutReadingStaysAsItIs() {
        assertTrue(PinyinUtils.INSTANCE.getPinyinCombinations("\u3400a").contains("\u3400a"));
        assertTrue(PinyinUtils.INSTANCE.getPinyinVariants("\u3400a").contains("\u3400a"));
    }
}
