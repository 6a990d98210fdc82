/*
 * Shows the CSV text passed from MainActivity and suggests a timestamp as file name. On request it
 * writes the text to a .csv file, or writes it and then offers it for sending. saveCsv strips
 * slashes from the name, uses the first writable of the public Documents folder, Documents under
 * external storage and the app's own Documents folder, and encodes in MS932. Both buttons call
 * saveCsv first, because sendMail attaches the file at savePath, which saveCsv sets.
 */
package jp.co.valralio.punchingtest;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultActivity extends AppCompatActivity {
    /**
     * CSV received in the intent. It is shown and written unchanged; edits made in the text box do
     * not reach it.
     */
    private String result;
    EditText filename;
    /**
     * Path that saveCsv last chose; sendMail builds the attachment from it.
     */
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Intent intent = getIntent();
        result = intent.getStringExtra("result_csv");
        // Keeps the keyboard hidden on entry even though the screen has two EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        EditText ed = (EditText)findViewById(R.id.resultcsv);
        ed.setText(result);

        filename = (EditText)findViewById(R.id.filename);
        // The default name is a 14-digit local timestamp from year to second.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        filename.setText(dateFormat.format(new Date(System.currentTimeMillis())));


        ((Button) findViewById(R.id.result_btn_mail)).setOnClickListener(listener);
        ((Button) findViewById(R.id.result_btn_save)).setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch(v.getId()){
                case R.id.result_btn_save:
                    if (saveCsv()) {
                        Toast.makeText(v.getContext(), getResources().getString(R.string.result_saved), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(v.getContext(), getResources().getString(R.string.result_save_failed), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.result_btn_mail:
                    // Mail is offered only after a successful save, since the attachment is the
                    // file just written.
                    if (saveCsv()) {
                        sendMail();
                    } else {
                        Toast.makeText(v.getContext(), getResources().getString(R.string.result_save_failed), Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };

    /* CSVとして保存 */
    private boolean saveCsv() {
        // ファイル名を取得
        String textstr = filename.getText().toString();
        // Removes every backslash and slash. A name made only of these becomes empty and is
        // rejected below.
        textstr = textstr.replaceAll("[\\\\/]", "");
        if (textstr.length() < 1) {
            Toast.makeText(this, getResources().getString(R.string.result_no_filename), Toast.LENGTH_LONG).show();
            return false;
        }

        // 外部ストレージのフルパスを取得
        String state = Environment.getExternalStorageState();
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // Falls back when storage is not mounted or the public folder is not writable.
        if (!state.equals(Environment.MEDIA_MOUNTED) || !path.canWrite()) {
            path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        }
        if (!path.canWrite()) {
            // App-specific folder. It can be null, which the next check turns into a failed save.
            path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        if (path == null || !path.canWrite()) {
            return false;
        }

        // The .csv extension is always added, so a typed "abc.csv" becomes "abc.csv.csv".
        savePath = path.getPath() + "/" + textstr + ".csv";
        Log.v("savepath", savePath);

        boolean success = false;
        // The streams are closed on failure too; the explicit closes let a failed flush count.
        try (FileOutputStream st = new FileOutputStream(savePath);
            OutputStreamWriter wt = new OutputStreamWriter(st, "MS932")) {
            wt.write(this.result);
            wt.close();
            st.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /* メール送信 */
    private boolean sendMail() {
        Intent myintent = new Intent();
        myintent.setAction(Intent.ACTION_SEND);
        myintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        myintent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.result_mail_subject));
        myintent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.result_mail_body));
        File copyTarget = new File(savePath);
        // Shares the file through a FileProvider content URI whose authority is the package name
        // plus ".provider". The read grant lets the receiving app open it.
        myintent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() +".provider", copyTarget));
        myintent.setType("text/csv");
        try {
            // The chooser lets the user pick the sending app; if no app can handle it, a toast is
            // shown instead.
            startActivityForResult(Intent.createChooser(myintent, getResources().getString(R.string.result_mail_select)), 1);
        }catch(ActivityNotFoundException e){
            Toast.makeText(this, getResources().getString(R.string.result_mail_failed), Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
