/*
 * Injects the calendar widget provider's dependencies on the first broadcast it receives, before
 * the widget framework's own handling runs. Later broadcasts skip injection through a
 * double-checked flag guarded by a private lock.
 */
package de.bellevan.nocturn.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.AndroidEntryPoint annotated class. If using the Gradle plugin, this is swapped as the base class via bytecode transformation.
 */
public abstract class Hilt_CalendarWidgetProvider extends AppWidgetProvider {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    // Injection comes first, so callbacks reached from super.onReceive already see the injected
    // members.
    inject(context);
    super.onReceive(context, intent);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        // Checked again under the lock, so two broadcasts racing past the first check inject only
        // once; the volatile flag makes the unlocked read see this write.
        if (!injected) {
          ((CalendarWidgetProvider_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectCalendarWidgetProvider(UnsafeCasts.<CalendarWidgetProvider>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
