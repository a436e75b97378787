/*
 * Injects the dependencies of a DeviceDetailsActivity in a Dagger object graph. The linker first
 * calls attach, which resolves one binding per injected field plus the members binding of
 * BaseRegistrationActivity. getDependencies then reports every one of these as a members-injection
 * dependency. get and injectMembers read each binding's value into the matching activity field and
 * finally hand the inherited fields to the supertype binding. attach must run before
 * injectMembers, because the binding fields stay null until then.
 */
package com.ralsato.ui.createaccount.devicedetails;

import com.ralsato.BaseRegistrationActivity;
import com.ralsato.CountriesManager;
import com.ralsato.ImageManager;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * One object acts as binding, provider and members injector, so it can both build a new activity
 * and inject an existing one.
 */
public final class DeviceDetailsActivity$$InjectAdapter extends Binding<DeviceDetailsActivity> implements Provider<DeviceDetailsActivity>, MembersInjector<DeviceDetailsActivity> {
	private Binding<Bus> bus;
	private Binding<UserService> userService;
	private Binding<Retrofit.Builder> retrofit;
	private Binding<DeviceApi> deviceApi;
	private Binding<DeviceApiV2> deviceApiV2;
	private Binding<SessionManager> session;
	private Binding<DeviceService> deviceService;
	private Binding<ImageManager> imageManager;
	private Binding<CountriesManager> countriesManager;
	private Binding<ContactService> contactService;

	/**
	 * The members/ prefix selects the binding that injects an existing object's fields rather than
	 * one that provides a new instance.
	 */
	private Binding<BaseRegistrationActivity> supertype;

	public DeviceDetailsActivity$$InjectAdapter() {
		// The first key provides the type and the second injects its members. false marks the
		// binding as not a singleton, so each get builds a new activity.
		super("com.ralsato.ui.createaccount.devicedetails.DeviceDetailsActivity", "members/com.ralsato.ui.createaccount.devicedetails.DeviceDetailsActivity", false, DeviceDetailsActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		// Keys are fully qualified class names, with nested classes written using $ as in
		// Retrofit$Builder below. The activity class is passed as the requester of each binding.
		bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", DeviceDetailsActivity.class, getClass().getClassLoader());
		userService = (Binding<UserService>)linker.requestBinding("com.ralsato.service.UserService", DeviceDetailsActivity.class, getClass().getClassLoader());
		retrofit = (Binding<Retrofit.Builder>)linker.requestBinding("retrofit2.Retrofit$Builder", DeviceDetailsActivity.class, getClass().getClassLoader());
		deviceApi = (Binding<DeviceApi>)linker.requestBinding("com.ralsato.api.v2.DeviceApi", DeviceDetailsActivity.class, getClass().getClassLoader());
		deviceApiV2 = (Binding<DeviceApiV2>)linker.requestBinding("com.ralsato.api.v2.DeviceApiV2", DeviceDetailsActivity.class, getClass().getClassLoader());
		session = (Binding<SessionManager>)linker.requestBinding("com.ralsato.SessionManager", DeviceDetailsActivity.class, getClass().getClassLoader());
		deviceService = (Binding<DeviceService>)linker.requestBinding("com.ralsato.service.DeviceService", DeviceDetailsActivity.class, getClass().getClassLoader());
		imageManager = (Binding<ImageManager>)linker.requestBinding("com.ralsato.ImageManager", DeviceDetailsActivity.class, getClass().getClassLoader());
		countriesManager = (Binding<CountriesManager>)linker.requestBinding("com.ralsato.CountriesManager", DeviceDetailsActivity.class, getClass().getClassLoader());
		contactService = (Binding<ContactService>)linker.requestBinding("com.ralsato.service.ContactService", DeviceDetailsActivity.class, getClass().getClassLoader());
		supertype = (Binding<BaseRegistrationActivity>)linker.requestBinding("members/com.ralsato.BaseRegistrationActivity", DeviceDetailsActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into the members set and none into the get set, because get only
		// calls the no-argument constructor and then injectMembers.
		injectMembersBindings.add(bus);
		injectMembersBindings.add(userService);
		injectMembersBindings.add(retrofit);
		injectMembersBindings.add(deviceApi);
		injectMembersBindings.add(deviceApiV2);
		injectMembersBindings.add(session);
		injectMembersBindings.add(deviceService);
		injectMembersBindings.add(imageManager);
		injectMembersBindings.add(countriesManager);
		injectMembersBindings.add(contactService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public DeviceDetailsActivity get() {
		DeviceDetailsActivity result = new DeviceDetailsActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(DeviceDetailsActivity object) {
		// Each field receives whatever instance its binding yields at the moment of injection.
		object.bus = bus.get();
		object.userService = userService.get();
		object.retrofit = retrofit.get();
		object.deviceApi = deviceApi.get();
		object.deviceApiV2 = deviceApiV2.get();
		object.session = session.get();
		object.deviceService = deviceService.get();
		object.imageManager = imageManager.get();
		object.countriesManager = countriesManager.get();
		object.contactService = contactService.get();
		// Inherited base class fields are filled last, after this class's own fields.
		supertype.injectMembers(object);
	}

}
