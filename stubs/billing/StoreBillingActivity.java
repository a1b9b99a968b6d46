package billing;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the store's purchase screen: every purchase answers unpaid. */
public class StoreBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
