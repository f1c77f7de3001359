/*
 * Each test starts a MockWebServer and points the app at it through the altevel.contactFormUrl
 * system property, then launches MainActivity and fills the contact dialog. It checks the
 * form-encoded request the server gets and the Snackbar text MainActivity shows. teardown clears
 * the property and stops the server.
 */
package altevel.k_v_a.com.altevel;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 9: the contact form, posted by ContactProcessor to a local form server. */
@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

    private final MockWebServer server = new MockWebServer();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server.start();
        // Set before launch, and cleared in stop, so no other test sees a URL to a stopped server.
        System.setProperty("altevel.contactFormUrl", server.url("/formResponse").toString());
        // A null schedule removes any saved one, so the app starts with no entries.
        prepare(true, null);
        main = launch();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("altevel.contactFormUrl");
        server.shutdown();
    }

    private Dialog fill(String name, String email, String message) {
        // Clicking contactRL opens the contact dialog; the latest dialog is taken as the form.
        click(main.contactRL);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.nameET)).setText(name);
        ((EditText) form.findViewById(R.id.emailET)).setText(email);
        ((EditText) form.findViewById(R.id.messageET)).setText(message);
        return form;
    }

    /** Waits for the background post to come back and show its Snackbar. */
    private String snackbar() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, because the post runs off the main
        // thread; each round drains the main looper so a posted Snackbar appears.
        for (int i = 0; i < 200; i++) {
            idle();
            TextView text = (TextView) main.mainCoordLayout.findViewById(R.id.snackbar_text);
            if (text != null) {
                return text.getText().toString();
            }
            Thread.sleep(25);
        }
        // Null when no Snackbar came, which then fails the caller's assertEquals.
        return null;
    }

    @Test
    public void validFormIsPostedAndReported() throws Exception {
        // One empty 200 response for the single post expected.
        server.enqueue(new MockResponse());
        Dialog form = fill("Ann Lee", "ann@example.com", "Works & thanks");
        CheckBox reply = (CheckBox) form.findViewById(R.id.contactRequestCB);
        // Ticking the box changes its label and adds "Yes Respond" to the body.
        click(reply);
        assertEquals("Yes I Would Like A Response!", reply.getText().toString());
        click(form.findViewById(R.id.submitContactButton));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/formResponse", request.getPath());
        // Form encoding turns spaces into "+", "@" into "%40" and "&" into "%26", so the message's
        // ampersand cannot split a field.
        assertEquals("entry.1084169134=Ann+Lee&entry.1628751210=ann%40example.com"
                + "&entry.2132274509=Works+%26+thanks&entry.2008352605=Yes+Respond", request.getBody().readUtf8());
        assertEquals(" Request/Contact Has Been Sent. Thank You.", snackbar());
    }

    @Test
    public void unreachableServerIsReportedAsFailed() throws Exception {
        // With the server shut down the connection is refused, and the failure text must show.
        server.shutdown();
        click(fill("Ann Lee", "ann@example.com", "Hello").findViewById(R.id.submitContactButton));
        assertEquals("Oh No!!!Something Went Wrong..Try Again Later..", snackbar());
    }

    @Test
    public void invalidEmailIsRefusedAndNothingIsPosted() throws Exception {
        click(fill("Ann Lee", "not-an-email", "Hello").findViewById(R.id.submitContactButton));
        assertEquals("Make Sure To Fill Out All Fields Accurately", snackbar());
        // takeRequest returns null when nothing arrives within 200 ms, so the refused form sent no
        // request.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }
}
