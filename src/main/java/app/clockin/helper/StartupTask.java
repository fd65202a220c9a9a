package app.clockin.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;

import com.zentalin.dingdinghelper.ui.MainActivity;

import h.x_2;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one startup job chosen by taskId. Ids other than 0, 1 and 2 fall through to the default
 * branch.
 */
public final class StartupTask implements Runnable {
    public final int taskId;
    public final Context context;

    public StartupTask(Context context, int taskId) {
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                Context context = this.context;
                Intent intent2 = new Intent(context, MainActivity.class);
                // setFlags replaces any flags already on the intent with this combined value.
                intent2.setFlags(872415232);
                context.startActivity(intent2);
                // Sent right after the start request, without waiting for the activity to appear.
                context.sendBroadcast(new Intent("com.zentalin.dingdinghelper.ACTION_SHOW_MASK_VIEW"));
                return;
            case 1:
                // Per-app locale handling runs only on API 33 and later. Older levels only set the
                // flag below.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context2 = this.context;
                    ComponentName componentName = new ComponentName(context2, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // State 1 is COMPONENT_ENABLED_STATE_ENABLED. The component is enabled at the
                    // end, so this block runs at most once unless that state is reset.
                    if (context2.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        M.j locales;
                        resolved:
                        {
                            if (M.b_2.a()) {
                                Iterator it = h.l_2.g_3.iterator();
                                // Cleared weak references and targets with no context are skipped.
                                // The first context reached decides: if its locale service is
                                // null, the search stops without trying later ones.
                                while (true) {
                                    s.g_2 delegateIterator = (s.g_2) it;
                                    Object systemService;
                                    if (delegateIterator.hasNext()) {
                                        h.l_2 delegate = (h.l_2) ((WeakReference) delegateIterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = ((x_2) delegate).k;
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        systemService = delegateContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    if (systemService != null) {
                                        LocaleList localeList = h.k_2.a(systemService);
                                        locales = new M.j(new M.k_2(localeList));
                                        break resolved;
                                    }
                                    break;
                                }
                                locales = M.j.b;
                            } else {
                                locales = h.l_2.c;
                                if (locales == null) {
                                    locales = M.j.b;
                                }
                            }
                        }
                        // Stored locales are pushed to the locale service only when no locales
                        // were found above.
                        if (locales.a.a.isEmpty()) {
                            String storedLocales = L0.d_2.V(context2);
                            Object systemService = context2.getSystemService("locale");
                            if (systemService != null) {
                                h.k_2.b(systemService, h.j.a(storedLocales));
                            }
                        }
                        context2.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path of this case, including below API 33.
                h.l_2.f = true;
                return;
            case 2:
                // Core size 0 with a maximum of one thread, so task 3 runs on a single background
                // thread that ends once the queue is empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 3));
                return;
            default:
                Context context3 = this.context;
                m0.d_2 helperTask = new m0.d_2(0);
                m1.e_2 defaults = m0.f_2.a;
                m0.f_2.s(context3, helperTask, defaults, false);
                return;
        }
    }
}
