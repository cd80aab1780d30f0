/*
 * Checks PhoneCodeDB on a SQLite database under Robolectric: rows are stored per language, clear
 * removes one language's rows and returns how many it removed, and once the table has been dropped
 * clear returns 0.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.storage;

import static org.junit.Assert.assertEquals;

import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.models.PhoneCode;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The country code cache: clearing one language, and a delete that fails. */
public class PhoneCodeDBTest extends AppTest {

    private static PhoneCode code(int id, String code) {
        PhoneCode phoneCode = new PhoneCode();
        // Name and code get the same value, which is enough for rows that are told apart by id and
        // language.
        phoneCode.setId(id);
        phoneCode.setName(code);
        phoneCode.setCode(code);
        return phoneCode;
    }

    @Test
    public void clearRemovesOneLanguageAndAFailedDeleteReportsNone() {
        PhoneCodeDB db = new PhoneCodeDB(RuntimeEnvironment.getApplication());
        db.insertItemArray(Arrays.asList(code(1, "86"), code(2, "852")), "en");
        db.insertItemArray(Arrays.asList(code(1, "86")), "zh");
        // Both en rows go and the count is 2, while the zh row with the same id 1 stays, so rows
        // are kept separately per language.
        assertEquals(2, db.clear("en"));
        assertEquals(1, db.queryItems("zh").size());

        // Dropping the table makes the next delete fail.
        db.getWritableDatabase().execSQL("DROP TABLE " + PhoneCodeDB.DB_PHONE_CODES_TABLE);
        assertEquals(0, db.clear("zh"));
        db.close();
    }
}
