/*
 * Declares the dependency-injection component tree. SingletonC is the root. ServiceC and
 * ActivityRetainedC hang off it, ActivityC and ViewModelC hang off ActivityRetainedC, FragmentC
 * and ViewC hang off ActivityC, and ViewWithFragmentC hangs off FragmentC. Each link comes from a
 * small builder module that names the child subcomponent and binds its Builder to the Hilt builder
 * type, and the parent installs that module. The injector interfaces each component extends fix
 * which app classes it can inject. The entry-point interfaces let Hilt's component managers fetch
 * child builders from the parent.
 */
package de.bellevan.nocturn;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import de.bellevan.nocturn.alarm.AlarmListViewModel_HiltModules;
import de.bellevan.nocturn.alarm.AlarmReceiver_GeneratedInjector;
import de.bellevan.nocturn.alarm.BootReceiver_GeneratedInjector;
import de.bellevan.nocturn.calendar.AddAppointmentActivity_GeneratedInjector;
import de.bellevan.nocturn.calendar.AddAppointmentViewModel_HiltModules;
import de.bellevan.nocturn.calendar.AddShiftEntryViewModel_HiltModules;
import de.bellevan.nocturn.calendar.AddTaskViewModel_HiltModules;
import de.bellevan.nocturn.calendar.AppointmentReminderReceiver_GeneratedInjector;
import de.bellevan.nocturn.calendar.CalendarDayViewModel_HiltModules;
import de.bellevan.nocturn.calendar.CalendarMonthViewModel_HiltModules;
import de.bellevan.nocturn.calendar.JobDetailViewModel_HiltModules;
import de.bellevan.nocturn.calendar.JobListViewModel_HiltModules;
import de.bellevan.nocturn.calendar.RotationEditorViewModel_HiltModules;
import de.bellevan.nocturn.di.DatabaseModule;
import de.bellevan.nocturn.emergency.EmergencyAlarmService_GeneratedInjector;
import de.bellevan.nocturn.export.CalendarExportViewModel_HiltModules;
import de.bellevan.nocturn.holidays.HolidaySettingsViewModel_HiltModules;
import de.bellevan.nocturn.iobroker.IoBrokerSettingsViewModel_HiltModules;
import de.bellevan.nocturn.monitoring.PostAlarmMonitoringService_GeneratedInjector;
import de.bellevan.nocturn.ocr.PhotoImportViewModel_HiltModules;
import de.bellevan.nocturn.ringing.AlarmRingingService_GeneratedInjector;
import de.bellevan.nocturn.settings.SettingsViewModel_HiltModules;
import de.bellevan.nocturn.sound.SoundPickerViewModel_HiltModules;
import de.bellevan.nocturn.sync.NextcloudSyncViewModel_HiltModules;
import de.bellevan.nocturn.sync.NextcloudSyncWorker_HiltModule;
import de.bellevan.nocturn.weather.WeatherViewModel_HiltModules;
import de.bellevan.nocturn.widget.CalendarWidgetProvider_GeneratedInjector;
import de.bellevan.nocturn.widget.ClockWidgetProvider_GeneratedInjector;

import javax.inject.Singleton;

/**
 * Groups the modules and components under one outer name; every nested type is static or an
 * interface.
 */
public final class NocturnApplication_HiltComponents {
  /**
   * No instance is needed, since nothing here has instance state.
   */
  private NocturnApplication_HiltComponents() {
  }

  /**
   * Installing this module makes ServiceC a child of the installing component; SingletonC installs
   * it, so service components see the application-wide bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Aliases ServiceC.Builder to ServiceComponentBuilder, the type ServiceComponentManager
     * requests through the entry point on SingletonC; without it the manager could not obtain a
     * builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ViewModelC is created below the retained component and
   * sees its bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC.Builder under the ViewModelComponentBuilder type that
     * HiltViewModelFactory uses to start a component for each ViewModel it creates.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in SingletonC, making the retained component a child of the application root.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Paired with the builder entry point on SingletonC so the retained-component manager can
     * build ActivityRetainedC from the application component.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so activity components sit below the retained one and can use
   * its bindings.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Reached through ActivityComponentBuilderEntryPoint on ActivityRetainedC when an activity
     * needs its component.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC a child of the activity component.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Fetched through ViewComponentBuilderEntryPoint on ActivityC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragment components are children of the activity component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Fetched through FragmentComponentBuilderEntryPoint on ActivityC.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so ViewWithFragmentC sits below a fragment component rather than
   * directly below an activity.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Fetched through ViewWithFragmentComponentBuilderEntryPoint on FragmentC.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          NextcloudSyncWorker_HiltModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements NocturnApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      AlarmReceiver_GeneratedInjector,
      BootReceiver_GeneratedInjector,
      AppointmentReminderReceiver_GeneratedInjector,
      CalendarWidgetProvider_GeneratedInjector,
      ClockWidgetProvider_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Services get their own component below SingletonC. The three service injectors here mean those
   * services can use singleton bindings but nothing activity-scoped.
   */
  @Subcomponent
  public abstract static class ServiceC implements EmergencyAlarmService_GeneratedInjector, PostAlarmMonitoringService_GeneratedInjector, AlarmRingingService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Builder type bound in ServiceCBuilderModule; ServiceComponentManager hands it the service
     * instance before building.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Activity component that injects MainActivity and AddAppointmentActivity. The activity-module
   * wrappers supply activity-level bindings and default ViewModel factories. The two builder
   * modules make FragmentC and ViewC its children, and the entry-point interfaces expose those
   * builders and the ViewModel factory hooks to Hilt's managers.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements AddAppointmentActivity_GeneratedInjector, MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound as ActivityComponentBuilder in ActivityCBuilderModule; the activity is passed to it
    // before building.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Outlives configuration changes of one activity and parents both ActivityC and ViewModelC. Each
   * KeyModule registers one ViewModel class as injectable, and its matching BindsModule sits in
   * ViewModelC. A new ViewModel therefore needs an entry in both lists; each list names the same
   * seventeen ViewModels.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AddAppointmentViewModel_HiltModules.KeyModule.class,
          AddShiftEntryViewModel_HiltModules.KeyModule.class,
          AddTaskViewModel_HiltModules.KeyModule.class,
          AlarmListViewModel_HiltModules.KeyModule.class,
          CalendarDayViewModel_HiltModules.KeyModule.class,
          CalendarExportViewModel_HiltModules.KeyModule.class,
          CalendarMonthViewModel_HiltModules.KeyModule.class,
          HolidaySettingsViewModel_HiltModules.KeyModule.class,
          IoBrokerSettingsViewModel_HiltModules.KeyModule.class,
          JobDetailViewModel_HiltModules.KeyModule.class,
          JobListViewModel_HiltModules.KeyModule.class,
          NextcloudSyncViewModel_HiltModules.KeyModule.class,
          PhotoImportViewModel_HiltModules.KeyModule.class,
          RotationEditorViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SoundPickerViewModel_HiltModules.KeyModule.class,
          WeatherViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound in ActivityRetainedCBuilderModule and reached through the builder entry point on
    // SingletonC.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * HiltViewModelFactory creates one such component per ViewModel. Each BindsModule binds its
   * ViewModel so the factory can construct it, with the retained-scope bindings of the parent
   * visible.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          AddAppointmentViewModel_HiltModules.BindsModule.class,
          AddShiftEntryViewModel_HiltModules.BindsModule.class,
          AddTaskViewModel_HiltModules.BindsModule.class,
          AlarmListViewModel_HiltModules.BindsModule.class,
          CalendarDayViewModel_HiltModules.BindsModule.class,
          CalendarExportViewModel_HiltModules.BindsModule.class,
          CalendarMonthViewModel_HiltModules.BindsModule.class,
          HolidaySettingsViewModel_HiltModules.BindsModule.class,
          IoBrokerSettingsViewModel_HiltModules.BindsModule.class,
          JobDetailViewModel_HiltModules.BindsModule.class,
          JobListViewModel_HiltModules.BindsModule.class,
          NextcloudSyncViewModel_HiltModules.BindsModule.class,
          PhotoImportViewModel_HiltModules.BindsModule.class,
          RotationEditorViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SoundPickerViewModel_HiltModules.BindsModule.class,
          WeatherViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound as ViewModelComponentBuilder; the factory gives it the SavedStateHandle and the
    // ViewModel lifecycle before building.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Fragment component under ActivityC. It extends no per-class injector interface, so it serves
   * to supply fragment ViewModel factories and to build ViewWithFragmentC.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent {
    /**
     * Bound in FragmentCBuilderModule; the fragment is supplied to it before building.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View component with no modules or injectors of its own, so a view resolved here sees only the
   * activity's bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Bound in ViewCBuilderModule; it takes the view before building.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Like ViewC but parented by FragmentC, so it also sees the fragment's bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound in ViewWithFragmentCBuilderModule; it takes the view before building.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
