/*
 * Builds ReviewTaskFragment instances and fills their injected fields for the Dagger 1 object
 * graph. The Linker calls attach, which requests bindings for the four service types and for
 * BaseFragment's members. getDependencies then reports all five bindings so the graph can be
 * checked. get constructs a fragment and hands it to injectMembers, which copies one instance from
 * each service binding into the fragment and then lets the BaseFragment binding inject the
 * parent's fields. attach must run before get or injectMembers, because every binding field is
 * null until it does.
 */
package com.ralsato.ui.tasksandrewards;

import com.ralsato.ImageManager;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.service.DeviceService;
import com.ralsato.service.TodoService;
import com.ralsato.ui.BaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ReviewTaskFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *    Injecting the members of ReviewTaskFragment
 *    Satisfying the entry in the injects set
 */
public final class ReviewTaskFragment$$InjectAdapter extends Binding<ReviewTaskFragment> implements Provider<ReviewTaskFragment>, MembersInjector<ReviewTaskFragment>
{
  /**
   * These binding fields are assigned only in attach and are read by getDependencies and
   * injectMembers.
   */
  private Binding<DeviceService> deviceService;
  private Binding<ImageStore> imageStore;
  private Binding<ImageManager> imageManager;
  private Binding<TodoService> taskRewardService;
  /**
   * Members binding for the parent class, used so that fields declared on BaseFragment are also
   * filled.
   */
  private Binding<BaseFragment> supertype;

  public ReviewTaskFragment$$InjectAdapter()
  {
    // The first key is the provider key and the second is the members-injection key. false marks
    // the binding as not a singleton, so each get builds a new fragment.
    super("com.ralsato.ui.tasksandrewards.ReviewTaskFragment", "members/com.ralsato.ui.tasksandrewards.ReviewTaskFragment", false, ReviewTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker)
  {
    deviceService = (Binding<DeviceService>)linker.requestBinding("com.ralsato.service.DeviceService", ReviewTaskFragment.class, getClass().getClassLoader());
    imageStore = (Binding<ImageStore>)linker.requestBinding("com.ralsato.api.v2.ImageStore", ReviewTaskFragment.class, getClass().getClassLoader());
    imageManager = (Binding<ImageManager>)linker.requestBinding("com.ralsato.ImageManager", ReviewTaskFragment.class, getClass().getClassLoader());
    taskRewardService = (Binding<TodoService>)linker.requestBinding("com.ralsato.service.TodoService", ReviewTaskFragment.class, getClass().getClassLoader());
    // The members/ key asks only for member injection of BaseFragment rather than for a way to
    // construct one.
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/com.ralsato.ui.BaseFragment", ReviewTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All five bindings go into the members set and none into the get set, because the fragment is
    // built with its no-argument constructor and every dependency arrives through fields.
    injectMembersBindings.add(deviceService);
    injectMembersBindings.add(imageStore);
    injectMembersBindings.add(imageManager);
    injectMembersBindings.add(taskRewardService);
    injectMembersBindings.add(supertype);
  }

  @Override public ReviewTaskFragment get()
  {
    // A plain constructor call, so the four fields and the parent's fields are set only by the
    // injectMembers call that follows.
    ReviewTaskFragment result = new ReviewTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ReviewTaskFragment object)
  {
    object.deviceService = deviceService.get();
    object.imageStore = imageStore.get();
    object.imageManager = imageManager.get();
    object.taskRewardService = taskRewardService.get();
    // Parent fields are injected after the subclass fields. None of these assignments depends on
    // another.
    supertype.injectMembers(object);
  }

}
