/*
 * Base activity whose subclasses supply a Locale that layouts are inflated in, whatever the device
 * language is. On API 17 and above, setContentView(int) inflates through a context whose
 * configuration carries that locale. Older versions fall back to the normal inflation path.
 */
package com.galmebex.ccstore.myutil;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Locale;

public abstract class LocaleActivity extends AppCompatActivity {

    /**
     * 取得 locale
     */
    protected abstract Locale getLocale();

    @RequiresApi(api = 17)
    public final Context createLocalizedContext() {
        // The locale is set on the activity's current configuration, so other settings such as
        // density and orientation carry over into the derived context.
        final Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(getLocale());
        return createConfigurationContext(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // JELLY_BEAN_MR1 is API 17, which matches the @RequiresApi bound on
        // createLocalizedContext.
        final boolean supportLocalize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        if (supportLocalize) {
            final LayoutInflater inflater = (LayoutInflater) createLocalizedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(layoutResId, null);
            // This calls the View overload, not this int overload, so it does not recurse.
            setContentView(view);
        } else {
            super.setContentView(layoutResId);
        }
    }

}
