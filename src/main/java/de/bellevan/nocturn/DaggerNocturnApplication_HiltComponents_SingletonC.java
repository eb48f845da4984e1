/*
 * Builds and connects the app's object graph as a tree of components: an application-wide
 * component, an activity-retained component, per-activity, per-fragment, per-view, per-service and
 * per-ViewModel components. Each child is made through a builder that takes its parent components
 * plus one required seed object, and it reaches shared objects through the parent component
 * instead of creating them. Application-wide objects are created lazily through numbered switching
 * providers and cached once by DoubleCheck. Repositories, DAO accessors and many helpers are
 * created anew on every call. Every field is assigned inside each constructor before the component
 * is returned, so no provider is read half-initialized.
 */
package de.bellevan.nocturn;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.KeepFieldType;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import de.bellevan.nocturn.alarm.AlarmListViewModel;
import de.bellevan.nocturn.alarm.AlarmListViewModel_HiltModules;
import de.bellevan.nocturn.alarm.AlarmReceiver;
import de.bellevan.nocturn.alarm.AlarmReceiver_MembersInjector;
import de.bellevan.nocturn.alarm.AlarmScheduler;
import de.bellevan.nocturn.alarm.BootReceiver;
import de.bellevan.nocturn.alarm.BootReceiver_MembersInjector;
import de.bellevan.nocturn.alarm.WakeWindowResolver;
import de.bellevan.nocturn.calendar.AddAppointmentActivity;
import de.bellevan.nocturn.calendar.AddAppointmentViewModel;
import de.bellevan.nocturn.calendar.AddAppointmentViewModel_HiltModules;
import de.bellevan.nocturn.calendar.AddShiftEntryViewModel;
import de.bellevan.nocturn.calendar.AddShiftEntryViewModel_HiltModules;
import de.bellevan.nocturn.calendar.AddTaskViewModel;
import de.bellevan.nocturn.calendar.AddTaskViewModel_HiltModules;
import de.bellevan.nocturn.calendar.AppointmentReminderReceiver;
import de.bellevan.nocturn.calendar.AppointmentReminderReceiver_MembersInjector;
import de.bellevan.nocturn.calendar.AppointmentReminderScheduler;
import de.bellevan.nocturn.calendar.CalendarDayViewModel;
import de.bellevan.nocturn.calendar.CalendarDayViewModel_HiltModules;
import de.bellevan.nocturn.calendar.CalendarMonthViewModel;
import de.bellevan.nocturn.calendar.CalendarMonthViewModel_HiltModules;
import de.bellevan.nocturn.calendar.JobDetailViewModel;
import de.bellevan.nocturn.calendar.JobDetailViewModel_HiltModules;
import de.bellevan.nocturn.calendar.JobListViewModel;
import de.bellevan.nocturn.calendar.JobListViewModel_HiltModules;
import de.bellevan.nocturn.calendar.RotationEditorViewModel;
import de.bellevan.nocturn.calendar.RotationEditorViewModel_HiltModules;
import de.bellevan.nocturn.calendar.ShiftWakeupAlarmSyncer;
import de.bellevan.nocturn.contacts.ContactBirthdayRepository;
import de.bellevan.nocturn.data.db.AlarmDao;
import de.bellevan.nocturn.data.db.AppointmentDao;
import de.bellevan.nocturn.data.db.CalDavAccountDao;
import de.bellevan.nocturn.data.db.CalendarEntryDao;
import de.bellevan.nocturn.data.db.HolidayDao;
import de.bellevan.nocturn.data.db.HolidaySettingsDao;
import de.bellevan.nocturn.data.db.IoBrokerAccountDao;
import de.bellevan.nocturn.data.db.JobDao;
import de.bellevan.nocturn.data.db.LessonDao;
import de.bellevan.nocturn.data.db.ManualShiftEntryDao;
import de.bellevan.nocturn.data.db.NocturnDatabase;
import de.bellevan.nocturn.data.db.RotationDao;
import de.bellevan.nocturn.data.db.ShiftDao;
import de.bellevan.nocturn.data.db.SyncedEventDao;
import de.bellevan.nocturn.data.db.TaskDao;
import de.bellevan.nocturn.data.repository.AlarmRepository;
import de.bellevan.nocturn.data.repository.CalendarRepository;
import de.bellevan.nocturn.di.DatabaseModule_ProvideAlarmDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideAppointmentDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideCalDavAccountDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideCalendarEntryDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideDatabaseFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideHolidayDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideHolidaySettingsDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideIoBrokerAccountDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideJobDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideLessonDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideManualShiftEntryDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideRotationDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideShiftDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideSyncedEventDaoFactory;
import de.bellevan.nocturn.di.DatabaseModule_ProvideTaskDaoFactory;
import de.bellevan.nocturn.emergency.EmergencyAlarmService;
import de.bellevan.nocturn.emergency.EmergencyAlarmService_MembersInjector;
import de.bellevan.nocturn.export.CalendarExportRepository;
import de.bellevan.nocturn.export.CalendarExportService;
import de.bellevan.nocturn.export.CalendarExportViewModel;
import de.bellevan.nocturn.export.CalendarExportViewModel_HiltModules;
import de.bellevan.nocturn.holidays.HolidayRepository;
import de.bellevan.nocturn.holidays.HolidaySettingsViewModel;
import de.bellevan.nocturn.holidays.HolidaySettingsViewModel_HiltModules;
import de.bellevan.nocturn.holidays.HolidaysApi;
import de.bellevan.nocturn.iobroker.IoBrokerClient;
import de.bellevan.nocturn.iobroker.IoBrokerCredentialsStore;
import de.bellevan.nocturn.iobroker.IoBrokerRepository;
import de.bellevan.nocturn.iobroker.IoBrokerSettingsViewModel;
import de.bellevan.nocturn.iobroker.IoBrokerSettingsViewModel_HiltModules;
import de.bellevan.nocturn.monitoring.CombinedMovementMonitor;
import de.bellevan.nocturn.monitoring.HealthConnectMovementMonitor;
import de.bellevan.nocturn.monitoring.PostAlarmMonitoringService;
import de.bellevan.nocturn.monitoring.PostAlarmMonitoringService_MembersInjector;
import de.bellevan.nocturn.monitoring.SensorMovementMonitorFactory;
import de.bellevan.nocturn.ocr.PhotoImportViewModel;
import de.bellevan.nocturn.ocr.PhotoImportViewModel_HiltModules;
import de.bellevan.nocturn.ocr.TesseractOcrEngine;
import de.bellevan.nocturn.onboarding.AppPreferences;
import de.bellevan.nocturn.ringing.AlarmRingingService;
import de.bellevan.nocturn.ringing.AlarmRingingService_MembersInjector;
import de.bellevan.nocturn.settings.SettingsViewModel;
import de.bellevan.nocturn.settings.SettingsViewModel_HiltModules;
import de.bellevan.nocturn.sound.SoundPickerViewModel;
import de.bellevan.nocturn.sound.SoundPickerViewModel_HiltModules;
import de.bellevan.nocturn.sound.SoundRepository;
import de.bellevan.nocturn.sound.lethe.LetheMediaApi;
import de.bellevan.nocturn.sound.lethe.LetheMediaCredentialsStore;
import de.bellevan.nocturn.sound.lethe.LetheMediaRepository;
import de.bellevan.nocturn.sync.CalDavClient;
import de.bellevan.nocturn.sync.NextcloudCredentialsStore;
import de.bellevan.nocturn.sync.NextcloudSyncRepository;
import de.bellevan.nocturn.sync.NextcloudSyncViewModel;
import de.bellevan.nocturn.sync.NextcloudSyncViewModel_HiltModules;
import de.bellevan.nocturn.sync.NextcloudSyncWorker;
import de.bellevan.nocturn.sync.NextcloudSyncWorker_AssistedFactory;
import de.bellevan.nocturn.weather.WeatherRepository;
import de.bellevan.nocturn.weather.WeatherViewModel;
import de.bellevan.nocturn.weather.WeatherViewModel_HiltModules;
import de.bellevan.nocturn.widget.CalendarWidgetProvider;
import de.bellevan.nocturn.widget.CalendarWidgetProvider_MembersInjector;
import de.bellevan.nocturn.widget.ClockWidgetProvider;
import de.bellevan.nocturn.widget.ClockWidgetProvider_MembersInjector;

import java.util.Map;
import java.util.Set;

/**
 * Entry point holding the builder for the application-wide component; it cannot be instantiated,
 * so the graph can only be started through builder().
 */
public final class DaggerNocturnApplication_HiltComponents_SingletonC {
  private DaggerNocturnApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh builder each time; the caller must pass an ApplicationContextModule before
   * build(), otherwise build() fails.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single module the root component needs; every Context handed out anywhere in the
   * graph is read from that module.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it rather than
     * relying on a default.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null right away with a NullPointerException, so a missing module shows up at the
     * call site, not later inside build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Creates one SingletonCImpl per call; calling build() twice gives two independent graphs,
     * each with its own cached database and repositories.
     */
    public NocturnApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException naming ApplicationContextModule when the setter was never
      // called, since nothing can supply a Context otherwise.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builder for a view component nested under a fragment; it carries all four ancestor components
   * so the child can reach every wider scope.
   */
  private static final class ViewWithFragmentCBuilder implements NocturnApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * The seed view: it must be set through view(...) before build(), or build() throws.
     */
    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    /**
     * Null is rejected here with a NullPointerException; calling it again replaces the earlier
     * view.
     */
    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Passes the full ancestor chain plus the view into a new component; each call makes a
     * separate component.
     */
    @Override
    public NocturnApplication_HiltComponents.ViewWithFragmentC build() {
      // Fails with IllegalStateException if view(...) was never called, because the component
      // cannot be created without its seed.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builder for a view component attached straight to an activity, without a fragment in the
   * chain; it differs from the fragment variant only in having no fragment ancestor.
   */
  private static final class ViewCBuilder implements NocturnApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public NocturnApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builder for the per-ViewModel component; it needs both a SavedStateHandle and a
   * ViewModelLifecycle, checked in build().
   */
  private static final class ViewModelCBuilder implements NocturnApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Handle given by the ViewModel factory; the finished component passes it on to the view
     * models that take one.
     */
    private SavedStateHandle savedStateHandle;

    /**
     * Lifecycle of the ViewModel being created; build() requires it even though the bindings here
     * do not read it.
     */
    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Null is refused at once; the last handle set wins if called repeatedly.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Both seeds are checked in order, so a builder missing both fails on the SavedStateHandle
     * first.
     */
    @Override
    public NocturnApplication_HiltComponents.ViewModelC build() {
      // Throws IllegalStateException naming SavedStateHandle when the setter was skipped.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builder for a per-service component, which hangs directly off the application component with
   * no activity in between.
   */
  private static final class ServiceCBuilder implements NocturnApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Seed service instance; build() refuses to run while it is still null.
     */
    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public NocturnApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Builder for a per-activity component, parented by the activity-retained component so
   * activities share the retained lifecycle across re-creation.
   */
  private static final class ActivityCBuilder implements NocturnApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public NocturnApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builder for a per-fragment component; it keeps the activity component so fragments reuse the
   * activity's ViewModel factory setup.
   */
  private static final class FragmentCBuilder implements NocturnApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public NocturnApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Component for views inside a fragment; it only stores its ancestors, since no bindings are
   * declared at this level.
   */
  private static final class ViewWithFragmentCImpl extends NocturnApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self-reference kept in the same shape as the other components so nested helpers can be
     * handed their own component uniformly.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Component for views attached directly to an activity; like the fragment variant it only
   * records its ancestors.
   */
  private static final class ViewCImpl extends NocturnApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Per-ViewModel component: one instance is built for each ViewModel creation request, and its
   * switching providers construct the requested ViewModel from application-wide objects plus this
   * component's SavedStateHandle.
   */
  private static final class ViewModelCImpl extends NocturnApplication_HiltComponents.ViewModelC {
    /**
     * The handle given to this component's builder; cases 4, 9, 12 and 13 of the switching
     * provider hand it to the view models that need saved state.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Lets the nested SwitchingProvider reach this component's handle and helper methods without
     * being an inner class.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Each of these 17 ViewModel providers is a plain switching provider with no caching, so every
     * get() constructs a new ViewModel.
     */
    private Provider<AddAppointmentViewModel> addAppointmentViewModelProvider;

    private Provider<AddShiftEntryViewModel> addShiftEntryViewModelProvider;

    private Provider<AddTaskViewModel> addTaskViewModelProvider;

    private Provider<AlarmListViewModel> alarmListViewModelProvider;

    private Provider<CalendarDayViewModel> calendarDayViewModelProvider;

    private Provider<CalendarExportViewModel> calendarExportViewModelProvider;

    private Provider<CalendarMonthViewModel> calendarMonthViewModelProvider;

    private Provider<HolidaySettingsViewModel> holidaySettingsViewModelProvider;

    private Provider<IoBrokerSettingsViewModel> ioBrokerSettingsViewModelProvider;

    private Provider<JobDetailViewModel> jobDetailViewModelProvider;

    private Provider<JobListViewModel> jobListViewModelProvider;

    private Provider<NextcloudSyncViewModel> nextcloudSyncViewModelProvider;

    private Provider<PhotoImportViewModel> photoImportViewModelProvider;

    private Provider<RotationEditorViewModel> rotationEditorViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<SoundPickerViewModel> soundPickerViewModelProvider;

    private Provider<WeatherViewModel> weatherViewModelProvider;

    /**
     * Stores the ancestors and handle before initialize(...) runs, because the providers created
     * there read those fields later.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Must run last in the constructor; getHiltViewModelMap reads the provider fields and would
      // get nulls if this were skipped or reordered.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds a new export repository on every call, pairing a fresh CalendarRepository with the
     * single cached HolidayRepository.
     */
    private CalendarExportRepository calendarExportRepository() {
      return new CalendarExportRepository(singletonCImpl.calendarRepository(), singletonCImpl.holidayRepositoryProvider.get());
    }

    /**
     * Creates a new export service each time with the application Context and a fresh export
     * repository from the method above; only case 5 uses it.
     */
    private CalendarExportService calendarExportService() {
      return new CalendarExportService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), calendarExportRepository());
    }

    /**
     * Each PhotoImportViewModel gets its own OCR engine, built here from the application Context
     * rather than cached at application level.
     */
    private TesseractOcrEngine tesseractOcrEngine() {
      return new TesseractOcrEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Assigns each provider a fixed numeric id; the id is the case label that
     * SwitchingProvider.get() uses, so a new ViewModel needs a matching id here and a matching
     * case below.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Id 0 selects the AddAppointmentViewModel case; ids then rise by one in declaration order
      // up to 16 for WeatherViewModel.
      this.addAppointmentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.addShiftEntryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.addTaskViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.alarmListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.calendarDayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.calendarExportViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.calendarMonthViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.holidaySettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.ioBrokerSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.jobDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.jobListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.nextcloudSyncViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.photoImportViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.rotationEditorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.soundPickerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.weatherViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
    }

    /**
     * Maps each ViewModel class to the provider that builds it; the ViewModel factory looks up the
     * requested class here and calls get() on the match.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are class-name strings resolved to classes lazily by LazyClassKeyMap; the raw
      // Provider casts let a Provider of a concrete ViewModel sit in a map typed for Provider of
      // ViewModel. The size hint 17 matches the seventeen put calls, one per provider field.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(17).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_AddAppointmentViewModel, ((Provider) addAppointmentViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_AddShiftEntryViewModel, ((Provider) addShiftEntryViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_AddTaskViewModel, ((Provider) addTaskViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_alarm_AlarmListViewModel, ((Provider) alarmListViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_CalendarDayViewModel, ((Provider) calendarDayViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_export_CalendarExportViewModel, ((Provider) calendarExportViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_CalendarMonthViewModel, ((Provider) calendarMonthViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_holidays_HolidaySettingsViewModel, ((Provider) holidaySettingsViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_iobroker_IoBrokerSettingsViewModel, ((Provider) ioBrokerSettingsViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_JobDetailViewModel, ((Provider) jobDetailViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_JobListViewModel, ((Provider) jobListViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_sync_NextcloudSyncViewModel, ((Provider) nextcloudSyncViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_ocr_PhotoImportViewModel, ((Provider) photoImportViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_RotationEditorViewModel, ((Provider) rotationEditorViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_settings_SettingsViewModel, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_sound_SoundPickerViewModel, ((Provider) soundPickerViewModelProvider)).put(LazyClassKeyProvider.de_bellevan_nocturn_weather_WeatherViewModel, ((Provider) weatherViewModelProvider)).build());
    }

    /**
     * No ViewModel here uses assisted creation, so this map is empty and every ViewModel comes
     * from the map above.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * One class serves all 17 ViewModel bindings: the id chosen at construction picks which
     * constructor get() calls, instead of one provider class per ViewModel.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed for the life of the provider; valid values are 0 to 16, anything else reaches the
       * default branch.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * The unchecked cast is sound only because each id is paired in initialize() with a field of
       * the matching ViewModel type.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are looked up at call time, not at construction, so cached singletons come
        // from their DoubleCheck providers while repositories such as CalendarRepository are built
        // new for each ViewModel.
        switch (id) {
          case 0: // de.bellevan.nocturn.calendar.AddAppointmentViewModel 
          // Gets its own CalendarRepository instance, since calendarRepository() builds a new one
          // on each call.
          return (T) new AddAppointmentViewModel(singletonCImpl.calendarRepository());

          case 1: // de.bellevan.nocturn.calendar.AddShiftEntryViewModel 
          // The alarm syncer comes from a cached provider, so this ViewModel shares the same
          // syncer instance as the others that take one.
          return (T) new AddShiftEntryViewModel(singletonCImpl.calendarRepository(), singletonCImpl.shiftWakeupAlarmSyncerProvider.get());

          case 2: // de.bellevan.nocturn.calendar.AddTaskViewModel 
          return (T) new AddTaskViewModel(singletonCImpl.calendarRepository());

          case 3: // de.bellevan.nocturn.alarm.AlarmListViewModel 
          // Takes seven dependencies: two fresh repositories (alarm and calendar) and five cached
          // singletons, including the alarm scheduler and preferences.
          return (T) new AlarmListViewModel(singletonCImpl.alarmRepository(), singletonCImpl.alarmSchedulerProvider.get(), singletonCImpl.calendarRepository(), singletonCImpl.ioBrokerRepositoryProvider.get(), singletonCImpl.weatherRepositoryProvider.get(), singletonCImpl.shiftWakeupAlarmSyncerProvider.get(), singletonCImpl.appPreferencesProvider.get());

          case 4: // de.bellevan.nocturn.calendar.CalendarDayViewModel 
          // Receives the component's SavedStateHandle last, so it can read arguments stored by
          // whoever opened it.
          return (T) new CalendarDayViewModel(singletonCImpl.calendarRepository(), singletonCImpl.holidayRepositoryProvider.get(), singletonCImpl.contactBirthdayRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 5: // de.bellevan.nocturn.export.CalendarExportViewModel 
          // Gets the application Context, never an activity, plus a new export service built
          // through this component's helper methods.
          return (T) new CalendarExportViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.calendarExportService());

          case 6: // de.bellevan.nocturn.calendar.CalendarMonthViewModel 
          return (T) new CalendarMonthViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.calendarRepository(), singletonCImpl.holidayRepositoryProvider.get(), singletonCImpl.contactBirthdayRepositoryProvider.get(), singletonCImpl.shiftWakeupAlarmSyncerProvider.get());

          case 7: // de.bellevan.nocturn.holidays.HolidaySettingsViewModel 
          return (T) new HolidaySettingsViewModel(singletonCImpl.holidayRepositoryProvider.get());

          case 8: // de.bellevan.nocturn.iobroker.IoBrokerSettingsViewModel 
          return (T) new IoBrokerSettingsViewModel(singletonCImpl.ioBrokerRepositoryProvider.get());

          case 9: // de.bellevan.nocturn.calendar.JobDetailViewModel 
          // Combines saved state with the shared alarm syncer and a fresh calendar repository.
          return (T) new JobDetailViewModel(singletonCImpl.calendarRepository(), singletonCImpl.shiftWakeupAlarmSyncerProvider.get(), viewModelCImpl.savedStateHandle);

          case 10: // de.bellevan.nocturn.calendar.JobListViewModel 
          return (T) new JobListViewModel(singletonCImpl.calendarRepository());

          case 11: // de.bellevan.nocturn.sync.NextcloudSyncViewModel 
          return (T) new NextcloudSyncViewModel(singletonCImpl.nextcloudSyncRepositoryProvider.get());

          case 12: // de.bellevan.nocturn.ocr.PhotoImportViewModel 
          // The OCR engine is built per request through tesseractOcrEngine(), so two photo-import
          // screens never share one engine.
          return (T) new PhotoImportViewModel(viewModelCImpl.tesseractOcrEngine(), singletonCImpl.calendarRepository(), viewModelCImpl.savedStateHandle);

          case 13: // de.bellevan.nocturn.calendar.RotationEditorViewModel 
          return (T) new RotationEditorViewModel(singletonCImpl.calendarRepository(), viewModelCImpl.savedStateHandle);

          case 14: // de.bellevan.nocturn.settings.SettingsViewModel 
          return (T) new SettingsViewModel(singletonCImpl.appPreferencesProvider.get(), singletonCImpl.weatherRepositoryProvider.get());

          case 15: // de.bellevan.nocturn.sound.SoundPickerViewModel 
          return (T) new SoundPickerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.soundRepositoryProvider.get(), singletonCImpl.letheMediaRepositoryProvider.get());

          case 16: // de.bellevan.nocturn.weather.WeatherViewModel 
          return (T) new WeatherViewModel(singletonCImpl.weatherRepositoryProvider.get());

          // Reached only for an id outside 0 to 16, which means initialize() and this switch are
          // out of step; the AssertionError carries the bad id.
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Holds the class-name strings used as map keys. Each string must match its class's fully
     * qualified name exactly, or the lazy lookup will not find the ViewModel.
     */
    private static final class LazyClassKeyProvider {
      /**
       * Plain string fields keep class loading deferred until a key is actually resolved.
       */
      static String de_bellevan_nocturn_alarm_AlarmListViewModel = "de.bellevan.nocturn.alarm.AlarmListViewModel";

      static String de_bellevan_nocturn_calendar_AddAppointmentViewModel = "de.bellevan.nocturn.calendar.AddAppointmentViewModel";

      static String de_bellevan_nocturn_calendar_AddShiftEntryViewModel = "de.bellevan.nocturn.calendar.AddShiftEntryViewModel";

      static String de_bellevan_nocturn_calendar_AddTaskViewModel = "de.bellevan.nocturn.calendar.AddTaskViewModel";

      static String de_bellevan_nocturn_calendar_CalendarDayViewModel = "de.bellevan.nocturn.calendar.CalendarDayViewModel";

      static String de_bellevan_nocturn_calendar_CalendarMonthViewModel = "de.bellevan.nocturn.calendar.CalendarMonthViewModel";

      static String de_bellevan_nocturn_calendar_JobDetailViewModel = "de.bellevan.nocturn.calendar.JobDetailViewModel";

      static String de_bellevan_nocturn_calendar_JobListViewModel = "de.bellevan.nocturn.calendar.JobListViewModel";

      static String de_bellevan_nocturn_calendar_RotationEditorViewModel = "de.bellevan.nocturn.calendar.RotationEditorViewModel";

      static String de_bellevan_nocturn_export_CalendarExportViewModel = "de.bellevan.nocturn.export.CalendarExportViewModel";

      static String de_bellevan_nocturn_holidays_HolidaySettingsViewModel = "de.bellevan.nocturn.holidays.HolidaySettingsViewModel";

      static String de_bellevan_nocturn_iobroker_IoBrokerSettingsViewModel = "de.bellevan.nocturn.iobroker.IoBrokerSettingsViewModel";

      static String de_bellevan_nocturn_ocr_PhotoImportViewModel = "de.bellevan.nocturn.ocr.PhotoImportViewModel";

      static String de_bellevan_nocturn_settings_SettingsViewModel = "de.bellevan.nocturn.settings.SettingsViewModel";

      static String de_bellevan_nocturn_sound_SoundPickerViewModel = "de.bellevan.nocturn.sound.SoundPickerViewModel";

      static String de_bellevan_nocturn_sync_NextcloudSyncViewModel = "de.bellevan.nocturn.sync.NextcloudSyncViewModel";

      static String de_bellevan_nocturn_weather_WeatherViewModel = "de.bellevan.nocturn.weather.WeatherViewModel";

      @KeepFieldType
      AlarmListViewModel alarmListViewModel;

      @KeepFieldType
      AddAppointmentViewModel addAppointmentViewModel;

      @KeepFieldType
      AddShiftEntryViewModel addShiftEntryViewModel;

      @KeepFieldType
      AddTaskViewModel addTaskViewModel;

      @KeepFieldType
      CalendarDayViewModel calendarDayViewModel;

      @KeepFieldType
      CalendarMonthViewModel calendarMonthViewModel;

      @KeepFieldType
      JobDetailViewModel jobDetailViewModel;

      @KeepFieldType
      JobListViewModel jobListViewModel;

      @KeepFieldType
      RotationEditorViewModel rotationEditorViewModel;

      @KeepFieldType
      CalendarExportViewModel calendarExportViewModel;

      @KeepFieldType
      HolidaySettingsViewModel holidaySettingsViewModel;

      @KeepFieldType
      IoBrokerSettingsViewModel ioBrokerSettingsViewModel;

      @KeepFieldType
      PhotoImportViewModel photoImportViewModel;

      @KeepFieldType
      SettingsViewModel settingsViewModel;

      @KeepFieldType
      SoundPickerViewModel soundPickerViewModel;

      @KeepFieldType
      NextcloudSyncViewModel nextcloudSyncViewModel;

      @KeepFieldType
      WeatherViewModel weatherViewModel;
    }
  }

  /**
   * Per-fragment component; it has no bindings of its own and passes ViewModel setup and
   * child-view creation through to its ancestors.
   */
  private static final class FragmentCImpl extends NocturnApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component, so a fragment's ViewModel factory uses the same key set
     * and builds ViewModel components under the same retained component as its activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Creates a new child builder each call, seeded with this fragment component and its
     * ancestors.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Per-service component that fills injected fields of the three services; monitoring helpers are
   * built fresh per injection, while repositories and scheduler come from the application
   * component.
   */
  private static final class ServiceCImpl extends NocturnApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * Builds a new instance on each call with the application Context; only
     * combinedMovementMonitor() calls it.
     */
    private HealthConnectMovementMonitor healthConnectMovementMonitor() {
      return new HealthConnectMovementMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Not cached: AlarmRingingService and the combined monitor each get their own factory instance
     * from separate calls.
     */
    private SensorMovementMonitorFactory sensorMovementMonitorFactory() {
      return new SensorMovementMonitorFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Assembles a new combined monitor from two freshly built parts every time; nothing here keeps
     * it beyond the injection call.
     */
    private CombinedMovementMonitor combinedMovementMonitor() {
      return new CombinedMovementMonitor(healthConnectMovementMonitor(), sensorMovementMonitorFactory());
    }

    /**
     * Public entry used by the service at injection time; it forwards to the private method that
     * sets each field.
     */
    @Override
    public void injectEmergencyAlarmService(EmergencyAlarmService emergencyAlarmService) {
      injectEmergencyAlarmService2(emergencyAlarmService);
    }

    @Override
    public void injectPostAlarmMonitoringService(PostAlarmMonitoringService postAlarmMonitoringService) {
      injectPostAlarmMonitoringService2(postAlarmMonitoringService);
    }

    @Override
    public void injectAlarmRingingService(AlarmRingingService alarmRingingService) {
      injectAlarmRingingService2(alarmRingingService);
    }

    /**
     * Sets three fields; the sound repository and ioBroker repository are shared singletons, while
     * the alarm repository is newly built for this service.
     */
    @CanIgnoreReturnValue
    private EmergencyAlarmService injectEmergencyAlarmService2(EmergencyAlarmService instance) {
      // The shared SoundRepository is created on first use here if no earlier call needed it.
      EmergencyAlarmService_MembersInjector.injectSoundRepository(instance, singletonCImpl.soundRepositoryProvider.get());
      EmergencyAlarmService_MembersInjector.injectAlarmRepository(instance, singletonCImpl.alarmRepository());
      EmergencyAlarmService_MembersInjector.injectIoBrokerRepository(instance, singletonCImpl.ioBrokerRepositoryProvider.get());
      return instance;
    }

    /**
     * Fills the single movement-monitor field with a newly assembled combined monitor.
     */
    @CanIgnoreReturnValue
    private PostAlarmMonitoringService injectPostAlarmMonitoringService2(
        PostAlarmMonitoringService instance) {
      PostAlarmMonitoringService_MembersInjector.injectMovementMonitor(instance, combinedMovementMonitor());
      return instance;
    }

    /**
     * Order is sound, alarm repository, scheduler, then sensor factory; each setter is
     * independent, so the order only affects when cached singletons are first created.
     */
    @CanIgnoreReturnValue
    private AlarmRingingService injectAlarmRingingService2(AlarmRingingService instance) {
      AlarmRingingService_MembersInjector.injectAlarmRepository(instance, singletonCImpl.alarmRepository());
      AlarmRingingService_MembersInjector.injectSoundRepository(instance, singletonCImpl.soundRepositoryProvider.get());
      AlarmRingingService_MembersInjector.injectAlarmScheduler(instance, singletonCImpl.alarmSchedulerProvider.get());
      // A fresh sensor factory, separate from the one inside any combined monitor handed to the
      // monitoring service.
      AlarmRingingService_MembersInjector.injectSensorMovementMonitorFactory(instance, sensorMovementMonitorFactory());
      return instance;
    }
  }

  /**
   * Per-activity component: it injects activities, supplies the ViewModel key set and factory, and
   * creates fragment, view and ViewModel child builders.
   */
  private static final class ActivityCImpl extends NocturnApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Forwards to the private injector, which sets MainActivity's preferences field.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectAddAppointmentActivity(AddAppointmentActivity addAppointmentActivity) {
    }

    /**
     * Builds a new factory-factory on each call from the current key set and a fresh ViewModel
     * builder tied to the activity-retained component, so created ViewModels outlive this activity
     * component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Lists which ViewModel classes this graph can create; each value comes from that ViewModel's
     * KeyModule. The 17 keys must match the 17 entries of getHiltViewModelMap, or a listed
     * ViewModel would have no provider.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Uses this component's own key-string holder; both holders carry identical strings, so
      // renaming a ViewModel class means updating both.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(17).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_AddAppointmentViewModel, AddAppointmentViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_AddShiftEntryViewModel, AddShiftEntryViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_AddTaskViewModel, AddTaskViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_alarm_AlarmListViewModel, AlarmListViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_CalendarDayViewModel, CalendarDayViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_export_CalendarExportViewModel, CalendarExportViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_CalendarMonthViewModel, CalendarMonthViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_holidays_HolidaySettingsViewModel, HolidaySettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_iobroker_IoBrokerSettingsViewModel, IoBrokerSettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_JobDetailViewModel, JobDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_JobListViewModel, JobListViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_sync_NextcloudSyncViewModel, NextcloudSyncViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_ocr_PhotoImportViewModel, PhotoImportViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_calendar_RotationEditorViewModel, RotationEditorViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_settings_SettingsViewModel, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_sound_SoundPickerViewModel, SoundPickerViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.de_bellevan_nocturn_weather_WeatherViewModel, WeatherViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Each call yields a separate builder; each build() from it produces a separate ViewModel
     * component with its own SavedStateHandle.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Child fragments get this activity component as parent, giving them access to its ViewModel
     * factory.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * For views with no fragment between them and the activity.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * The preferences object is the single cached AppPreferences shared with settings, weather and
     * alarm code.
     */
    @CanIgnoreReturnValue
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAppPreferences(instance, singletonCImpl.appPreferencesProvider.get());
      return instance;
    }

    /**
     * Same seventeen class names as the ViewModel component's holder, listed in another order;
     * order does not matter because entries are looked up by string.
     */
    private static final class LazyClassKeyProvider {
      static String de_bellevan_nocturn_calendar_CalendarDayViewModel = "de.bellevan.nocturn.calendar.CalendarDayViewModel";

      static String de_bellevan_nocturn_iobroker_IoBrokerSettingsViewModel = "de.bellevan.nocturn.iobroker.IoBrokerSettingsViewModel";

      static String de_bellevan_nocturn_export_CalendarExportViewModel = "de.bellevan.nocturn.export.CalendarExportViewModel";

      static String de_bellevan_nocturn_calendar_AddTaskViewModel = "de.bellevan.nocturn.calendar.AddTaskViewModel";

      static String de_bellevan_nocturn_sound_SoundPickerViewModel = "de.bellevan.nocturn.sound.SoundPickerViewModel";

      static String de_bellevan_nocturn_calendar_CalendarMonthViewModel = "de.bellevan.nocturn.calendar.CalendarMonthViewModel";

      static String de_bellevan_nocturn_alarm_AlarmListViewModel = "de.bellevan.nocturn.alarm.AlarmListViewModel";

      static String de_bellevan_nocturn_weather_WeatherViewModel = "de.bellevan.nocturn.weather.WeatherViewModel";

      static String de_bellevan_nocturn_calendar_JobDetailViewModel = "de.bellevan.nocturn.calendar.JobDetailViewModel";

      static String de_bellevan_nocturn_ocr_PhotoImportViewModel = "de.bellevan.nocturn.ocr.PhotoImportViewModel";

      static String de_bellevan_nocturn_sync_NextcloudSyncViewModel = "de.bellevan.nocturn.sync.NextcloudSyncViewModel";

      static String de_bellevan_nocturn_holidays_HolidaySettingsViewModel = "de.bellevan.nocturn.holidays.HolidaySettingsViewModel";

      static String de_bellevan_nocturn_calendar_JobListViewModel = "de.bellevan.nocturn.calendar.JobListViewModel";

      static String de_bellevan_nocturn_calendar_RotationEditorViewModel = "de.bellevan.nocturn.calendar.RotationEditorViewModel";

      static String de_bellevan_nocturn_settings_SettingsViewModel = "de.bellevan.nocturn.settings.SettingsViewModel";

      static String de_bellevan_nocturn_calendar_AddShiftEntryViewModel = "de.bellevan.nocturn.calendar.AddShiftEntryViewModel";

      static String de_bellevan_nocturn_calendar_AddAppointmentViewModel = "de.bellevan.nocturn.calendar.AddAppointmentViewModel";

      /**
       * Keeps these ViewModel classes and their names through shrinking, so the strings above keep
       * resolving.
       */
      @KeepFieldType
      AlarmListViewModel alarmListViewModel;

      @KeepFieldType
      AddAppointmentViewModel addAppointmentViewModel;

      @KeepFieldType
      AddShiftEntryViewModel addShiftEntryViewModel;

      @KeepFieldType
      AddTaskViewModel addTaskViewModel;

      @KeepFieldType
      CalendarDayViewModel calendarDayViewModel;

      @KeepFieldType
      CalendarMonthViewModel calendarMonthViewModel;

      @KeepFieldType
      JobDetailViewModel jobDetailViewModel;

      @KeepFieldType
      JobListViewModel jobListViewModel;

      @KeepFieldType
      RotationEditorViewModel rotationEditorViewModel;

      @KeepFieldType
      CalendarExportViewModel calendarExportViewModel;

      @KeepFieldType
      HolidaySettingsViewModel holidaySettingsViewModel;

      @KeepFieldType
      IoBrokerSettingsViewModel ioBrokerSettingsViewModel;

      @KeepFieldType
      PhotoImportViewModel photoImportViewModel;

      @KeepFieldType
      SettingsViewModel settingsViewModel;

      @KeepFieldType
      SoundPickerViewModel soundPickerViewModel;

      @KeepFieldType
      NextcloudSyncViewModel nextcloudSyncViewModel;

      @KeepFieldType
      WeatherViewModel weatherViewModel;
    }
  }

  /**
   * Builder for the activity-retained component; its single required seed is the
   * SavedStateHandleHolder.
   */
  private static final class ActivityRetainedCBuilder implements NocturnApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Checked in build(); a missing holder makes build() throw instead of producing a component.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public NocturnApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException naming SavedStateHandleHolder if the setter was never called.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Component that lives across activity re-creation; it parents activity and ViewModel components
   * and owns one cached ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedCImpl extends NocturnApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck so repeated getActivityRetainedLifecycle() calls return the same
     * lifecycle object for this component.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in the nested provider; the DoubleCheck wrapper turns the factory
      // call into a once-per-component value.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * The first call creates the lifecycle; later calls return that cached object.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case switching provider for this scope; any id other than 0 throws.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Delegates to the lifecycle module's factory method, which supplies the retained
          // lifecycle.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Reached only if an id other than 0 were passed in initialize().
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Application-wide component: it holds the context module, the cached singletons and the DAO and
   * repository factory methods, and injects the application, receivers and widget providers.
   */
  private static final class SingletonCImpl extends NocturnApplication_HiltComponents.SingletonC {
    /**
     * Source of every Context in the graph; each use calls provideContext on this module rather
     * than storing a Context separately.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Passed into each SwitchingProvider so bindings can reach sibling providers and helper
     * methods through one reference.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every Provider field below except the worker factory is DoubleCheck-wrapped in initialize(),
     * so each value is built at most once per component, on first get().
     */
    private Provider<CalDavClient> calDavClientProvider;

    private Provider<NextcloudCredentialsStore> nextcloudCredentialsStoreProvider;

    /**
     * All DAO accessors read the database through this one provider, so the first DAO request
     * anywhere creates the single NocturnDatabase.
     */
    private Provider<NocturnDatabase> provideDatabaseProvider;

    private Provider<NextcloudSyncRepository> nextcloudSyncRepositoryProvider;

    /**
     * Wrapped with SingleCheck instead of DoubleCheck: the value is cached, but two threads asking
     * at once the first time may each build one.
     */
    private Provider<NextcloudSyncWorker_AssistedFactory> nextcloudSyncWorker_AssistedFactoryProvider;

    private Provider<AppointmentReminderScheduler> appointmentReminderSchedulerProvider;

    private Provider<ContactBirthdayRepository> contactBirthdayRepositoryProvider;

    private Provider<WakeWindowResolver> wakeWindowResolverProvider;

    private Provider<AlarmScheduler> alarmSchedulerProvider;

    private Provider<ShiftWakeupAlarmSyncer> shiftWakeupAlarmSyncerProvider;

    private Provider<AppPreferences> appPreferencesProvider;

    private Provider<WeatherRepository> weatherRepositoryProvider;

    private Provider<IoBrokerClient> ioBrokerClientProvider;

    private Provider<IoBrokerCredentialsStore> ioBrokerCredentialsStoreProvider;

    private Provider<IoBrokerRepository> ioBrokerRepositoryProvider;

    private Provider<HolidaysApi> holidaysApiProvider;

    private Provider<HolidayRepository> holidayRepositoryProvider;

    private Provider<SoundRepository> soundRepositoryProvider;

    private Provider<LetheMediaApi> letheMediaApiProvider;

    private Provider<LetheMediaCredentialsStore> letheMediaCredentialsStoreProvider;

    private Provider<LetheMediaRepository> letheMediaRepositoryProvider;

    /**
     * Stores the module before initialize(), because provider bodies read applicationContextModule
     * when first asked for a value.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // After this returns every provider field is set; nothing is built yet, since all providers
      // are lazy.
      initialize(applicationContextModuleParam);

    }

    /**
     * Each DAO accessor asks the cached database for its DAO on every call; none of them caches
     * the DAO here.
     */
    private CalendarEntryDao calendarEntryDao() {
      return DatabaseModule_ProvideCalendarEntryDaoFactory.provideCalendarEntryDao(provideDatabaseProvider.get());
    }

    private LessonDao lessonDao() {
      return DatabaseModule_ProvideLessonDaoFactory.provideLessonDao(provideDatabaseProvider.get());
    }

    private ManualShiftEntryDao manualShiftEntryDao() {
      return DatabaseModule_ProvideManualShiftEntryDaoFactory.provideManualShiftEntryDao(provideDatabaseProvider.get());
    }

    private TaskDao taskDao() {
      return DatabaseModule_ProvideTaskDaoFactory.provideTaskDao(provideDatabaseProvider.get());
    }

    /**
     * Not cached: each call builds a new CalendarRepository with ten arguments. Eight are DAO
     * lookups; the reminder scheduler and birthday repository are shared singletons.
     */
    private CalendarRepository calendarRepository() {
      // Argument order must match the CalendarRepository constructor: job, shift, rotation,
      // calendar entry, lesson, appointment and manual shift DAOs, reminder scheduler, task DAO,
      // birthday repository.
      return new CalendarRepository(jobDao(), shiftDao(), rotationDao(), calendarEntryDao(), lessonDao(), appointmentDao(), manualShiftEntryDao(), appointmentReminderSchedulerProvider.get(), taskDao(), contactBirthdayRepositoryProvider.get());
    }

    private CalDavAccountDao calDavAccountDao() {
      return DatabaseModule_ProvideCalDavAccountDaoFactory.provideCalDavAccountDao(provideDatabaseProvider.get());
    }

    private SyncedEventDao syncedEventDao() {
      return DatabaseModule_ProvideSyncedEventDaoFactory.provideSyncedEventDao(provideDatabaseProvider.get());
    }

    private AppointmentDao appointmentDao() {
      return DatabaseModule_ProvideAppointmentDaoFactory.provideAppointmentDao(provideDatabaseProvider.get());
    }

    private ShiftDao shiftDao() {
      return DatabaseModule_ProvideShiftDaoFactory.provideShiftDao(provideDatabaseProvider.get());
    }

    private JobDao jobDao() {
      return DatabaseModule_ProvideJobDaoFactory.provideJobDao(provideDatabaseProvider.get());
    }

    /**
     * Maps worker class names to factories; this graph registers one worker.
     */
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      // The key must equal the worker's fully qualified class name, since the worker factory finds
      // its assisted factory by the name WorkManager passes in.
      return ImmutableMap.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("de.bellevan.nocturn.sync.NextcloudSyncWorker", ((javax.inject.Provider) nextcloudSyncWorker_AssistedFactoryProvider));
    }

    /**
     * Builds a new worker factory from the name-to-factory map on each call; it is used once, when
     * the application is injected.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    private AlarmDao alarmDao() {
      return DatabaseModule_ProvideAlarmDaoFactory.provideAlarmDao(provideDatabaseProvider.get());
    }

    private RotationDao rotationDao() {
      return DatabaseModule_ProvideRotationDaoFactory.provideRotationDao(provideDatabaseProvider.get());
    }

    /**
     * A new AlarmRepository over a fresh DAO lookup on every call, so receivers, services and
     * ViewModels each hold their own repository object.
     */
    private AlarmRepository alarmRepository() {
      return new AlarmRepository(alarmDao());
    }

    private IoBrokerAccountDao ioBrokerAccountDao() {
      return DatabaseModule_ProvideIoBrokerAccountDaoFactory.provideIoBrokerAccountDao(provideDatabaseProvider.get());
    }

    private HolidayDao holidayDao() {
      return DatabaseModule_ProvideHolidayDaoFactory.provideHolidayDao(provideDatabaseProvider.get());
    }

    private HolidaySettingsDao holidaySettingsDao() {
      return DatabaseModule_ProvideHolidaySettingsDaoFactory.provideHolidaySettingsDao(provideDatabaseProvider.get());
    }

    /**
     * Ids are given out of declaration order, for example the database is id 4 while the sync
     * repository is id 1. That is harmless because providers only read sibling fields inside
     * get(), after this method has finished.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Id 2 builds the CalDAV client once; the sync repository (id 1) reads it through this
      // field.
      this.calDavClientProvider = DoubleCheck.provider(new SwitchingProvider<CalDavClient>(singletonCImpl, 2));
      this.nextcloudCredentialsStoreProvider = DoubleCheck.provider(new SwitchingProvider<NextcloudCredentialsStore>(singletonCImpl, 3));
      // The database provider must be set before any DAO accessor runs; nothing calls one during
      // initialize(), so placing it here is enough.
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<NocturnDatabase>(singletonCImpl, 4));
      this.nextcloudSyncRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NextcloudSyncRepository>(singletonCImpl, 1));
      // The assisted factory captures this component, and each create() reads the cached sync
      // repository when WorkManager asks for a worker.
      this.nextcloudSyncWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<NextcloudSyncWorker_AssistedFactory>(singletonCImpl, 0));
      this.appointmentReminderSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<AppointmentReminderScheduler>(singletonCImpl, 7));
      this.contactBirthdayRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContactBirthdayRepository>(singletonCImpl, 8));
      this.wakeWindowResolverProvider = DoubleCheck.provider(new SwitchingProvider<WakeWindowResolver>(singletonCImpl, 6));
      // AlarmScheduler (id 5) depends on WakeWindowResolver (id 6), which in turn builds a fresh
      // CalendarRepository; both are resolved lazily when the scheduler is first requested.
      this.alarmSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<AlarmScheduler>(singletonCImpl, 5));
      // The syncer (id 9) takes the cached scheduler, so shift changes and direct alarm edits
      // schedule through the same AlarmScheduler instance.
      this.shiftWakeupAlarmSyncerProvider = DoubleCheck.provider(new SwitchingProvider<ShiftWakeupAlarmSyncer>(singletonCImpl, 9));
      this.appPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AppPreferences>(singletonCImpl, 11));
      this.weatherRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<WeatherRepository>(singletonCImpl, 10));
      this.ioBrokerClientProvider = DoubleCheck.provider(new SwitchingProvider<IoBrokerClient>(singletonCImpl, 13));
      this.ioBrokerCredentialsStoreProvider = DoubleCheck.provider(new SwitchingProvider<IoBrokerCredentialsStore>(singletonCImpl, 14));
      this.ioBrokerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IoBrokerRepository>(singletonCImpl, 12));
      this.holidaysApiProvider = DoubleCheck.provider(new SwitchingProvider<HolidaysApi>(singletonCImpl, 16));
      this.holidayRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HolidayRepository>(singletonCImpl, 15));
      this.soundRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SoundRepository>(singletonCImpl, 17));
      this.letheMediaApiProvider = DoubleCheck.provider(new SwitchingProvider<LetheMediaApi>(singletonCImpl, 19));
      this.letheMediaCredentialsStoreProvider = DoubleCheck.provider(new SwitchingProvider<LetheMediaCredentialsStore>(singletonCImpl, 20));
      this.letheMediaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LetheMediaRepository>(singletonCImpl, 18));
    }

    /**
     * No binding adds to this set, so it is always empty and the framework's default behaviour for
     * fragment contexts applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Each call returns a new retained-component builder tied to this application component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each service gets its own service component through a fresh builder.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Called once when the application starts its injection; it installs the worker factory on the
     * application object.
     */
    @Override
    public void injectNocturnApplication(NocturnApplication nocturnApplication) {
      injectNocturnApplication2(nocturnApplication);
    }

    @Override
    public void injectAlarmReceiver(AlarmReceiver alarmReceiver) {
      injectAlarmReceiver2(alarmReceiver);
    }

    @Override
    public void injectBootReceiver(BootReceiver bootReceiver) {
      injectBootReceiver2(bootReceiver);
    }

    @Override
    public void injectAppointmentReminderReceiver(AppointmentReminderReceiver appointmentReminderReceiver) {
      injectAppointmentReminderReceiver2(appointmentReminderReceiver);
    }

    @Override
    public void injectCalendarWidgetProvider(CalendarWidgetProvider calendarWidgetProvider) {
      injectCalendarWidgetProvider2(calendarWidgetProvider);
    }

    @Override
    public void injectClockWidgetProvider(ClockWidgetProvider clockWidgetProvider) {
      injectClockWidgetProvider2(clockWidgetProvider);
    }

    /**
     * Gives the application a HiltWorkerFactory whose map knows only NextcloudSyncWorker.
     */
    @CanIgnoreReturnValue
    private NocturnApplication injectNocturnApplication2(NocturnApplication instance) {
      NocturnApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      return instance;
    }

    /**
     * Sets a fresh alarm repository and the shared scheduler on each receiver instance, so every
     * broadcast gets a repository of its own.
     */
    @CanIgnoreReturnValue
    private AlarmReceiver injectAlarmReceiver2(AlarmReceiver instance) {
      AlarmReceiver_MembersInjector.injectAlarmRepository(instance, alarmRepository());
      AlarmReceiver_MembersInjector.injectAlarmScheduler(instance, alarmSchedulerProvider.get());
      return instance;
    }

    /**
     * Sets five fields; three are shared singletons (scheduler, reminder scheduler, shift syncer)
     * and two are fresh per call (alarm repository and appointment DAO lookup).
     */
    @CanIgnoreReturnValue
    private BootReceiver injectBootReceiver2(BootReceiver instance) {
      BootReceiver_MembersInjector.injectAlarmRepository(instance, alarmRepository());
      BootReceiver_MembersInjector.injectAlarmScheduler(instance, alarmSchedulerProvider.get());
      // The appointment DAO comes straight from the database so the receiver can read appointments
      // without a CalendarRepository.
      BootReceiver_MembersInjector.injectAppointmentDao(instance, appointmentDao());
      BootReceiver_MembersInjector.injectAppointmentReminderScheduler(instance, appointmentReminderSchedulerProvider.get());
      BootReceiver_MembersInjector.injectShiftWakeupAlarmSyncer(instance, shiftWakeupAlarmSyncerProvider.get());
      return instance;
    }

    /**
     * Needs only the appointment DAO, looked up from the cached database on each injection.
     */
    @CanIgnoreReturnValue
    private AppointmentReminderReceiver injectAppointmentReminderReceiver2(
        AppointmentReminderReceiver instance) {
      AppointmentReminderReceiver_MembersInjector.injectAppointmentDao(instance, appointmentDao());
      return instance;
    }

    /**
     * Each widget-provider instance gets a newly built CalendarRepository.
     */
    @CanIgnoreReturnValue
    private CalendarWidgetProvider injectCalendarWidgetProvider2(CalendarWidgetProvider instance) {
      CalendarWidgetProvider_MembersInjector.injectCalendarRepository(instance, calendarRepository());
      return instance;
    }

    @CanIgnoreReturnValue
    private ClockWidgetProvider injectClockWidgetProvider2(ClockWidgetProvider instance) {
      // Weather comes from the shared cached repository, while the calendar repository is built
      // fresh for this widget provider.
      ClockWidgetProvider_MembersInjector.injectWeatherRepository(instance, weatherRepositoryProvider.get());
      ClockWidgetProvider_MembersInjector.injectCalendarRepository(instance, calendarRepository());
      return instance;
    }

    /**
     * Resolves every application-level binding through one switch on id; ids 0 to 20 are valid,
     * and DoubleCheck or SingleCheck around it ensures each case runs once per component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are read from singletonCImpl at call time; a case that needs another cached
        // object triggers that object's first creation, for example case 1 triggers cases 2, 3 and
        // 4.
        switch (id) {
          case 0: // de.bellevan.nocturn.sync.NextcloudSyncWorker_AssistedFactory 
          // An anonymous assisted factory: WorkManager supplies Context and WorkerParameters per
          // run, and the graph adds the shared sync repository.
          return (T) new NextcloudSyncWorker_AssistedFactory() {
            @Override
            public NextcloudSyncWorker create(Context context, WorkerParameters workerParams) {
              // Every worker created this way shares the single NextcloudSyncRepository, so sync
              // state held by the repository is common to all runs.
              return new NextcloudSyncWorker(context, workerParams, singletonCImpl.nextcloudSyncRepositoryProvider.get());
            }
          };

          case 1: // de.bellevan.nocturn.sync.NextcloudSyncRepository 
          // Takes the shared client and credentials store plus six fresh DAO lookups; order must
          // match the repository constructor.
          return (T) new NextcloudSyncRepository(singletonCImpl.calDavClientProvider.get(), singletonCImpl.nextcloudCredentialsStoreProvider.get(), singletonCImpl.calDavAccountDao(), singletonCImpl.syncedEventDao(), singletonCImpl.appointmentDao(), singletonCImpl.calendarEntryDao(), singletonCImpl.shiftDao(), singletonCImpl.jobDao());

          case 2: // de.bellevan.nocturn.sync.CalDavClient 
          return (T) new CalDavClient();

          case 3: // de.bellevan.nocturn.sync.NextcloudCredentialsStore 
          return (T) new NextcloudCredentialsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // de.bellevan.nocturn.data.db.NocturnDatabase 
          // Built once through the database module from the application Context; every DAO in the
          // graph comes from this instance.
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // de.bellevan.nocturn.alarm.AlarmScheduler 
          // Needs the Context and the cached WakeWindowResolver, which builds its own
          // CalendarRepository on first use.
          return (T) new AlarmScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.wakeWindowResolverProvider.get());

          case 6: // de.bellevan.nocturn.alarm.WakeWindowResolver 
          // Holds its own CalendarRepository built at that moment, separate from those handed to
          // ViewModels.
          return (T) new WakeWindowResolver(singletonCImpl.calendarRepository());

          case 7: // de.bellevan.nocturn.calendar.AppointmentReminderScheduler 
          return (T) new AppointmentReminderScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // de.bellevan.nocturn.contacts.ContactBirthdayRepository 
          return (T) new ContactBirthdayRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // de.bellevan.nocturn.calendar.ShiftWakeupAlarmSyncer 
          // Built once with three DAO lookups, a new alarm repository and the shared scheduler;
          // later callers reuse these same objects through the cached syncer.
          return (T) new ShiftWakeupAlarmSyncer(singletonCImpl.shiftDao(), singletonCImpl.calendarEntryDao(), singletonCImpl.manualShiftEntryDao(), singletonCImpl.alarmRepository(), singletonCImpl.alarmSchedulerProvider.get());

          case 10: // de.bellevan.nocturn.weather.WeatherRepository 
          // WeatherRepository reads the cached AppPreferences, so settings changes go through the
          // same preferences object.
          return (T) new WeatherRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.appPreferencesProvider.get());

          case 11: // de.bellevan.nocturn.onboarding.AppPreferences 
          return (T) new AppPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // de.bellevan.nocturn.iobroker.IoBrokerRepository 
          return (T) new IoBrokerRepository(singletonCImpl.ioBrokerClientProvider.get(), singletonCImpl.ioBrokerCredentialsStoreProvider.get(), singletonCImpl.ioBrokerAccountDao());

          case 13: // de.bellevan.nocturn.iobroker.IoBrokerClient 
          return (T) new IoBrokerClient();

          case 14: // de.bellevan.nocturn.iobroker.IoBrokerCredentialsStore 
          return (T) new IoBrokerCredentialsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // de.bellevan.nocturn.holidays.HolidayRepository 
          return (T) new HolidayRepository(singletonCImpl.holidaysApiProvider.get(), singletonCImpl.holidayDao(), singletonCImpl.holidaySettingsDao());

          case 16: // de.bellevan.nocturn.holidays.HolidaysApi 
          return (T) new HolidaysApi();

          case 17: // de.bellevan.nocturn.sound.SoundRepository 
          return (T) new SoundRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // de.bellevan.nocturn.sound.lethe.LetheMediaRepository 
          return (T) new LetheMediaRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.letheMediaApiProvider.get(), singletonCImpl.letheMediaCredentialsStoreProvider.get());

          case 19: // de.bellevan.nocturn.sound.lethe.LetheMediaApi 
          return (T) new LetheMediaApi();

          case 20: // de.bellevan.nocturn.sound.lethe.LetheMediaCredentialsStore 
          return (T) new LetheMediaCredentialsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only for an id outside 0 to 20, meaning initialize() and this switch disagree;
          // the AssertionError reports the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
