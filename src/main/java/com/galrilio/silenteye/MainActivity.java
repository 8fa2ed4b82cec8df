/*
 * Hosts one fragment at a time in fragment_container and switches it from the options menu. The
 * first fragment is chosen from the launch intent. A boolean tracks whether the quotes fragment is
 * showing, so the share item is visible only then: showFragment sets the boolean before
 * invalidating the menu, and onCreateOptionsMenu reads it. Delete and share taps are forwarded to
 * whichever fragment is current.
 */
package com.galrilio.silenteye;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galrilio.silenteye.premium.GoPremium;
import com.galrilio.silenteye.setting.SettingActivity;
import com.galrilio.silenteye.ui.daily_quotes.DailyQuotesFragment;
import com.galrilio.silenteye.ui.open_in_whatsapp.OpenWhatsapp;
import com.galrilio.silenteye.ui.silent.SilentFragment;

/**
 * Launcher screen hosting the photo log, the daily quotes and the WhatsApp fragments.
 */
public class MainActivity extends BaseActivity {

    /**
     * Null until the system has called onCreateOptionsMenu; getMenu returns it as is.
     */
    private Menu menu;
    private boolean showShareQuoteItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the previous fragment by itself, so only the
        // share flag is recomputed from it. Replacing the fragment here would throw away that
        // restored state.
        if (savedInstanceState == null) {
            showFragment(getFirstFragment());
        } else {
            showShareQuoteItem = getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DailyQuotesFragment;
        }
    }

    /**
     * A quote notification opens the quotes, a tel: number opens WhatsApp, anything else the
     * photo log.
     */
    private Fragment getFirstFragment() {
        Intent intent = getIntent();
        if ("quote".equals(intent.getStringExtra("type"))) {
            return new DailyQuotesFragment();
        }
        Uri data = intent.getData();
        // Data is null for a plain launcher start, so it is checked before the scheme is read.
        if (data != null && "tel".equals(data.getScheme())) {
            return new OpenWhatsapp();
        }
        return new SilentFragment();
    }

    private void showFragment(Fragment fragment) {
        showShareQuoteItem = fragment instanceof DailyQuotesFragment;
        // commit is asynchronous, so findFragmentById may still return the previous fragment until
        // the transaction has run.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        invalidateOptionsMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.menu_share_quote_item).setVisible(showShareQuoteItem);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A delete or share tap while a different fragment is shown matches none of the branches
        // and reaches super, whose result is returned.
        if (id == R.id.menu_delete_item && current instanceof SilentFragment) {
            ((SilentFragment) current).onDeleteTapped();
        } else if (id == R.id.menu_share_quote_item && current instanceof DailyQuotesFragment) {
            ((DailyQuotesFragment) current).onQuoteShareTapped();
        } else if (id == R.id.menu_photo_log) {
            showFragment(new SilentFragment());
        } else if (id == R.id.menu_daily_quotes) {
            showFragment(new DailyQuotesFragment());
        } else if (id == R.id.menu_open_whatsapp) {
            showFragment(new OpenWhatsapp());
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.menu_go_premium) {
            startActivity(new Intent(this, GoPremium.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
