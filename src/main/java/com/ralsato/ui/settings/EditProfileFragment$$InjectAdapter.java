/*
 * Builds EditProfileFragment objects and fills their injected fields for Dagger 1. The Dagger
 * runtime calls attach first, which looks up one binding per injected field, plus a members
 * binding for BaseFragment. getDependencies then reports all of these bindings as
 * members-injection dependencies. get() and injectMembers() read from these bindings, so they only
 * work after attach has run. Fragments created by the Android framework go through injectMembers
 * alone; get() also constructs the fragment first.
 */
package com.ralsato.ui.settings;

import com.ralsato.AppPreferencesManager;
import com.ralsato.CountriesManager;
import com.ralsato.ImageManager;
import com.ralsato.ImageService;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.UserApiV2;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a collection of all of the dependencies in a given
 * class. Since Fragments are constructed by the Android framework, we must
 * use member injection to supply dependencies to otherwise empty constructors.
 */
public final class EditProfileFragment$$InjectAdapter extends Binding<EditProfileFragment>
		implements Provider<EditProfileFragment>, MembersInjector<EditProfileFragment> {
	private Binding<ImageService> imageService;
	private Binding<AccountApi> accountApi;
	private Binding<CountriesManager> countriesManager;
	private Binding<UserService> userService;
	private Binding<AppPreferencesManager> preferencesManager;
	private Binding<UserApiV2> userApiV2;
	private Binding<DeviceService> deviceService;
	private Binding<ImageManager> imageManager;
	private Binding<Bus> bus;
	private Binding<BaseFragment> supertype;

	public EditProfileFragment$$InjectAdapter() {
		// The first key is for providing the fragment, the "members/" key is for injecting an
		// existing one, and false means each get() builds a new instance rather than a singleton.
		super("com.ralsato.ui.settings.EditProfileFragment", "members/com.ralsato.ui.settings.EditProfileFragment", false,
				EditProfileFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each binding is looked up by the fully qualified name of the field's type, with
		// EditProfileFragment recorded as the class that requires it.
		imageService = (Binding<ImageService>) linker.requestBinding("com.ralsato.ImageService", EditProfileFragment.class,
				getClass().getClassLoader());
		accountApi = (Binding<AccountApi>) linker.requestBinding("com.ralsato.api.v2.AccountApi", EditProfileFragment.class,
				getClass().getClassLoader());
		countriesManager = (Binding<CountriesManager>) linker.requestBinding("com.ralsato.CountriesManager", EditProfileFragment.class,
				getClass().getClassLoader());
		userService = (Binding<UserService>) linker.requestBinding("com.ralsato.service.UserService", EditProfileFragment.class,
				getClass().getClassLoader());
		preferencesManager = (Binding<AppPreferencesManager>) linker.requestBinding("com.ralsato.AppPreferencesManager", EditProfileFragment.class,
				getClass().getClassLoader());
		userApiV2 = (Binding<UserApiV2>) linker.requestBinding("com.ralsato.api.v2.UserApiV2", EditProfileFragment.class,
				getClass().getClassLoader());
		deviceService = (Binding<DeviceService>) linker.requestBinding("com.ralsato.service.DeviceService", EditProfileFragment.class,
				getClass().getClassLoader());
		imageManager = (Binding<ImageManager>) linker.requestBinding("com.ralsato.ImageManager", EditProfileFragment.class,
				getClass().getClassLoader());
		bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", EditProfileFragment.class, getClass().getClassLoader());
		// The supertype is requested by its "members/" key, so that BaseFragment's own injected
		// fields are filled as well.
		supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ralsato.ui.BaseFragment", EditProfileFragment.class,
				getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings and none into getBindings, because the
		// fragment is built with its no-argument constructor and all of its dependencies arrive
		// through fields.
		injectMembersBindings.add(imageService);
		injectMembersBindings.add(accountApi);
		injectMembersBindings.add(countriesManager);
		injectMembersBindings.add(userService);
		injectMembersBindings.add(preferencesManager);
		injectMembersBindings.add(userApiV2);
		injectMembersBindings.add(deviceService);
		injectMembersBindings.add(imageManager);
		injectMembersBindings.add(bus);
		injectMembersBindings.add(supertype);
	}

	@Override
	public EditProfileFragment get() {
		EditProfileFragment result = new EditProfileFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(EditProfileFragment object) {
		// The fields are assigned directly, which works because the fragment declares them without
		// private access and both classes share a package.
		object.imageService = imageService.get();
		object.accountApi = accountApi.get();
		object.countriesManager = countriesManager.get();
		object.userService = userService.get();
		object.preferencesManager = preferencesManager.get();
		object.userApiV2 = userApiV2.get();
		object.deviceService = deviceService.get();
		object.imageManager = imageManager.get();
		object.bus = bus.get();
		// The supertype members are injected last, after all of this class's own fields have been
		// set.
		supertype.injectMembers(object);
	}
}
