/*
 * Lets Dagger build and fill a ConfirmWifiActivity. attach asks the Linker for a binding for each
 * injected dependency and for the members binding of BaseRegistrationActivity, and getDependencies
 * reports those bindings back. injectMembers copies each binding's current value into the
 * activity's matching field, then hands the object to the supertype binding. get creates a new
 * activity and injects it the same way. attach must run before get or injectMembers, because until
 * then every binding field is still null.
 */
package com.ralsato.ui.createaccount;

import com.ralsato.BaseRegistrationActivity;
import com.ralsato.CountriesManager;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.service.UserService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ConfirmWifiActivity}'s injectable members.
 */
public final class ConfirmWifiActivity$$InjectAdapter extends Binding<ConfirmWifiActivity>
implements Provider<ConfirmWifiActivity>, MembersInjector<ConfirmWifiActivity>
{
  private Binding<AccountApi> accountApi;
  private Binding<DeviceApi> deviceApi;
  private Binding<SessionManager> sessionManager;
  private Binding<CountriesManager> countriesManager;
  private Binding<UserService> userService;
  private Binding<Bus> bus;
  private Binding<BaseRegistrationActivity> supertype;

  /**
   * The first key is the provided type and the second the members-injection key; false means this
   * binding is not a singleton.
   */
  public ConfirmWifiActivity$$InjectAdapter()
  {
    super("com.ralsato.ui.createaccount.ConfirmWifiActivity",
        "members/com.ralsato.ui.createaccount.ConfirmWifiActivity",
        false, ConfirmWifiActivity.class);

  }

  @Override
  public void attach(Linker linker)
  {
    accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi",
        ConfirmWifiActivity.class, getClass().getClassLoader());
    deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.ralsato.api.v2.DeviceApi",
        ConfirmWifiActivity.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionManager>) linker.requestBinding(
        "com.ralsato.SessionManager", ConfirmWifiActivity.class, getClass().getClassLoader());
    countriesManager = (Binding<CountriesManager>) linker.requestBinding(
        "com.ralsato.CountriesManager", ConfirmWifiActivity.class, getClass().getClassLoader());
    userService = (Binding<UserService>) linker.requestBinding(
        "com.ralsato.service.UserService", ConfirmWifiActivity.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ConfirmWifiActivity.class,
        getClass().getClassLoader());
    // The trailing flags ask for the supertype's members binding without requiring it to have
    // injections of its own (false) and mark it as a library binding (true).
    supertype = (Binding<BaseRegistrationActivity>) linker.requestBinding(
        "members/com.ralsato.BaseRegistrationActivity", ConfirmWifiActivity.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Every binding goes into the members set and none into getBindings, because get uses the
   * no-argument constructor and needs nothing to construct the object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(accountApi);
    injectMembersBindings.add(deviceApi);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(countriesManager);
    injectMembersBindings.add(userService);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfirmWifiActivity get()
  {
    ConfirmWifiActivity result = new ConfirmWifiActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfirmWifiActivity object)
  {
    object.accountApi = accountApi.get();
    object.deviceApi = deviceApi.get();
    object.sessionManager = sessionManager.get();
    object.countriesManager = countriesManager.get();
    object.userService = userService.get();
    object.bus = bus.get();
    // Runs after this class's own fields are set, so BaseRegistrationActivity's injected fields
    // are filled last.
    supertype.injectMembers(object);
  }
}
