/*
 * Hosts the settings fragment and turns each of its Callbacks into an Intent that starts the
 * matching settings screen. The two device routes pass the chosen Device as an extra under the
 * target activity's own key. WatchPermissionsActivity reads that extra back as a Serializable in
 * onCreate. The other three routes start their screens with no extras.
 */
package com.ralsato.ui.settings;

import android.app.Fragment;
import android.content.Intent;

import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;

public class SettingsActivity extends SingleFragmentActivity implements
    SettingsFragment.Callbacks {

  @Override
  protected Fragment createFragment() {
    return SettingsFragment.newInstance();
  }

  @Override
  public void editWatchSettings(Device device) {
    Intent intent = new Intent(this, WatchSettingsActivity.class);
    // The key comes from the receiving activity, so sender and receiver cannot drift apart.
    intent.putExtra(WatchSettingsActivity.EXTRA_DEVICE, device);
    startActivity(intent);
  }

  @Override
  public void editUnitsAndPushNotifications() {
    Intent intent = new Intent(this, AppSettingsActivity.class);
    startActivity(intent);
  }

  @Override
  public void editContacts() {
    Intent intent = new Intent(this, ContactListActivity.class);
    startActivity(intent);
  }

  @Override
  public void editMyProfile() {
    Intent intent = new Intent(this, EditProfileActivity.class);
    startActivity(intent);
  }

  @Override
  public void editWatchPermissions( Device device) {
    Intent intent = new Intent(this, WatchPermissionsActivity.class);
    intent.putExtra(WatchPermissionsActivity.EXTRA_DEVICE, device);
    startActivity(intent);
  }

}
