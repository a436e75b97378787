package com.ralsato.ui.schoolmode;

import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides {@link com.ralsato.ui.schoolmode.SchoolModeListActivity} and injects its members.
 */
public final class SchoolModeListActivity$$InjectAdapter extends Binding<SchoolModeListActivity>
        implements Provider<SchoolModeListActivity>, MembersInjector<SchoolModeListActivity> {
  private Binding<Bus> bus;
  private Binding<SingleFragmentActivity> supertype;

  /**
   * The binding is keyed by class name and members key. The false flag makes it a non-singleton,
   * so every get() builds a new instance.
   */
  public SchoolModeListActivity$$InjectAdapter() {
    super("com.ralsato.ui.schoolmode.SchoolModeListActivity", "members/com.ralsato.ui.schoolmode.SchoolModeListActivity", false, SchoolModeListActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SchoolModeListActivity.class, getClass().getClassLoader());
    // The supertype binding injects the fields declared in SingleFragmentActivity. It runs after
    // this class's own bus field is set.
    supertype = (Binding<SingleFragmentActivity>) linker.requestBinding("members/com.ralsato.ui.SingleFragmentActivity", SchoolModeListActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are member injections. Nothing goes into getBindings, because construction
    // takes no arguments.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public SchoolModeListActivity get() {
    SchoolModeListActivity result = new SchoolModeListActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(SchoolModeListActivity object) {
    object.bus = bus.get();
    supertype.injectMembers(object);
  }
}
