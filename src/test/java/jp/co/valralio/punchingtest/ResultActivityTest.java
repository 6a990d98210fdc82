/*
 * Opens the result screen with a fixed CSV and checks how it is shown, saved and mailed. The saved
 * helper looks for a written file in the folders the save may use. The tests check that saving
 * writes MS932 text after removing slashes from the name, that a name made only of slashes is
 * refused before any file or intent, and that mailing saves first and then offers the file through
 * a content URI.
 */
package jp.co.valralio.punchingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * The CSV ends each line with a comma and includes non-ASCII text, so decoding it back only
     * matches if it was written in MS932.
     */
    private static final String CSV = "beep time[sec],1.0000,\n開始,\n";
    private final ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
            new Intent().putExtra("result_csv", CSV)).setup().get();

    private EditText field(int id) {
        return result.findViewById(id);
    }

    /** The file of that name in the first of saveCsv's folders that holds it. */
    private File saved(String name) {
        // The three candidate folders are the public documents folder, the documents folder under
        // external storage, and the app's own documents folder; the first one holding the file
        // wins.
        File[] folders = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS),
                result.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)};
        for (File folder : folders) {
            if (new File(folder, name).exists()) {
                return new File(folder, name);
            }
        }
        return null;
    }

    @Test
    public void showsTheCsvAndTheLocalTimeAsFileName() {
        assertEquals(CSV, field(R.id.resultcsv).getText().toString());
        // Fourteen digits, the local date and time written with no separators.
        assertTrue(field(R.id.filename).getText().toString().matches("\\d{14}"));
    }

    @Test
    public void saveWritesMs932WithoutSlashesInTheName() throws Exception {
        // Removing the slash and the backslash turns this name into "result", so the file must be
        // result.csv.
        field(R.id.filename).setText("re/su\\lt");
        result.findViewById(R.id.result_btn_save).performClick();

        File file = saved("result.csv");
        assertEquals(CSV, new String(Files.readAllBytes(file.toPath()), Charset.forName("MS932")));
        assertEquals(result.getString(R.string.result_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameOfOnlySlashesIsRefusedAndNothingIsSent() {
        // Stripping the slashes leaves an empty name. Looking up ".csv" below checks that no file
        // with an empty base name was written.
        field(R.id.filename).setText("/\\/");
        result.findViewById(R.id.result_btn_mail).performClick();

        assertTrue(ShadowToast.showedToast(result.getString(R.string.result_no_filename)));
        assertNull(saved(".csv"));
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void mailSavesThenOffersTheFileThroughTheFileProvider() {
        field(R.id.filename).setText("mailed");
        result.findViewById(R.id.result_btn_mail).performClick();
        // The file must already exist before the chooser is offered.
        assertTrue(saved("mailed.csv").exists());

        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(result.getString(R.string.result_mail_select), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        assertEquals(result.getString(R.string.result_mail_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(result.getString(R.string.result_mail_body), send.getStringExtra(Intent.EXTRA_TEXT));
        // Granting read permission lets the app chosen to send the mail open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // This is the FileProvider authority, the application ID followed by ".provider"; the last
        // path segment is the saved file's name.
        assertEquals("jp.co.valralio.punchingtest.provider", uri.getAuthority());
        assertEquals("mailed.csv", uri.getLastPathSegment());
        assertFalse(ShadowToast.showedToast(result.getString(R.string.result_mail_failed)));
    }
}
