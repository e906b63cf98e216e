/*
 * Shows the help screen. onCreate loads the raw help text resource into a scrollable TextView, and
 * the OK button closes the activity.
 */
package com.welralor.golfrange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mobclix.android.sdk.Mobclix;
import com.welralor.golfrange.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GolfRAnGEHelp extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		((TextView)findViewById(R.id.helpTextView)).setMovementMethod(new ScrollingMovementMethod());
		((TextView)findViewById(R.id.helpTextView)).setText(readTextFile("golf_range_help"));
        Mobclix.onCreate(this);
    }

    public void buttonClickHandler(View target) {
        switch(target.getId()) {
        case R.id.helpOKButton:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Always opens R.raw.golf_range_help, and textFileName appears only in the log and error text.
     * On IOException it returns a readable message instead of throwing, so the help view still
     * shows something.
     */
    private String readTextFile(String textFileName) {
		int byteFromFile;
		
		try (InputStream inputStream = getResources().openRawResource(R.raw.golf_range_help)) {

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// Reads one byte per call until read() returns -1 at end of stream; the stream is
			// closed when the try ends.
			for (byteFromFile = inputStream.read(); byteFromFile != -1; byteFromFile = inputStream.read())
				byteStream.write(byteFromFile);

			// Decodes the bytes with the platform default charset.
			return byteStream.toString();
		} 
		catch (IOException e)	{
			Log.e("GolfRAnGE", "Failed to read text file "+textFileName);
			return "Sorry, unable to find text file "+textFileName;
		}
	}	
}
