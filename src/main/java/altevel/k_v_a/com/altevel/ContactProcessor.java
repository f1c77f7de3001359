/*
 * Sends a contact message as a URL-encoded form POST on a background thread, then reports success
 * to a delegate on the UI thread. doInBackground takes four strings in order: name, email, message
 * and reply contact. It pairs each with its form field key and posts the body to CONTACT_FORM_URL
 * with OkHttp. onPostExecute then passes the boolean result to delegate.
 */
package altevel.k_v_a.com.altevel;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ContactProcessor extends AsyncTask<String,Void,Boolean>{

    String NAME_FIELD_KEY = "entry.1084169134";
    String EMAIL_FIELD_KEY = "entry.1628751210";
    String MESSAGE_FIELD_KEY = "entry.2132274509";
    String EMAIL_RESPONSE_FIELD_KEY = "entry.2008352605";
    // The system property altevel.contactFormUrl points the form elsewhere, such as a local test server.
    String CONTACT_FORM_URL = System.getProperty("altevel.contactFormUrl", "https://docs.google.com/forms/d/e/YOUR_FORM_ID/formResponse");

    public static final MediaType FORM_DATA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    String userName = "";
    String userEmail = "";
    String userMessge = "";
    String userEmailContact = "";
    String postBodyString = "";

    @Override
    protected Boolean doInBackground(String... strings) {

        // The result stays true for any HTTP response, since the response is closed without
        // checking its status. It becomes false only when encoding fails or an IOException such as
        // a network error occurs.
        Boolean result = true;

        // Passing fewer than four strings throws ArrayIndexOutOfBoundsException here.
        userName = strings[0];
        userEmail = strings[1];
        userMessge = strings[2];
        userEmailContact = strings[3];

        try{
            postBodyString =
                    NAME_FIELD_KEY + "=" + (URLEncoder.encode(userName, "UTF-8"))
                            + "&" + EMAIL_FIELD_KEY + "=" + (URLEncoder.encode(userEmail, "UTF-8"))
                            + "&" + MESSAGE_FIELD_KEY + "=" + (URLEncoder.encode(userMessge, "UTF-8"))
                            + "&" + EMAIL_RESPONSE_FIELD_KEY + "=" + (URLEncoder.encode(userEmailContact, "UTF-8"));
        } catch (UnsupportedEncodingException uee){
            result = false;
        }


        try{
            OkHttpClient client = new OkHttpClient();
            RequestBody postBody = RequestBody.create(FORM_DATA_TYPE, postBodyString);

            Request request = new Request.Builder()
                    .url(CONTACT_FORM_URL)
                    .post(postBody)
                    .build();

            client.newCall(request).execute().close();
        } catch(IOException ioe) {
            result = false;
        }

        return result;
    }

    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    public FormProcessFinished delegate = null;

    @Override
    protected void onPostExecute(Boolean result) {
        delegate.ProcessFinished(result);
    }
}
