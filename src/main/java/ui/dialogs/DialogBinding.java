package ui.dialogs;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.g0_2;

import com.onesignal.e3_2;
import com.onesignal.n1_2;
import com.onesignal.z;
import com.onesignal.z2_2;

import download.insta.videos.igdownloader.igstories.repost.R;

import java.util.ArrayList;
import java.util.HashSet;

import util.Checks;

// Shared holder: what each field holds depends on viewType.
public class DialogBinding {

    public final int viewType;

    public DialogBinding(ViewGroup rootView, View firstView, View secondView, View thirdView, int viewType) {
        this.viewType = viewType;
        this.rootLayout = rootView;
        this.buttonWatchAd = firstView;
        this.textView = secondView;
        this.descriptionView = thirdView;
    }

    public Object rootLayout;
    public Object buttonWatchAd;
    public Object textView;
    public Object descriptionView;

    public static DialogBinding inflateEditTextDialog(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_content_edit_text, null, false);

        // i always holds the ID being looked up, so the error below names the first view that was
        // not found.
        int i = R.id.editText;
        AppCompatEditText editText = (AppCompatEditText) Checks.findChildViewById(root, R.id.editText);
        if (editText != null) {
            i = R.id.editTextLarge;
            AppCompatEditText editTextLarge = (AppCompatEditText) Checks.findChildViewById(root, R.id.editTextLarge);
            if (editTextLarge != null) {
                i = R.id.textViewDescription;
                AppCompatTextView textViewDescription = (AppCompatTextView) Checks.findChildViewById(root, R.id.textViewDescription);
                if (textViewDescription != null) {
                    // Type 8: rootLayout is the LinearLayout, then the normal edit text, the large
                    // edit text and the description.
                    return new DialogBinding((LinearLayout) root, editText, editTextLarge, textViewDescription, 8);
                }
            }
        }
        // Reached only when a required child view is absent from the inflated layout.
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static DialogBinding inflateWatchAdDialog(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_view_download_quota_watch_ad, null, false);

        int i = R.id.buttonWatchAd;
        AppCompatButton buttonWatchAd = (AppCompatButton) Checks.findChildViewById(root, R.id.buttonWatchAd);

        if (buttonWatchAd != null) {
            i = R.id.textViewButtonNo;
            AppCompatTextView textViewButtonNo = (AppCompatTextView) Checks.findChildViewById(root, R.id.textViewButtonNo);

            if (textViewButtonNo != null) {
                i = R.id.textViewDescription;
                AppCompatTextView textViewDescription = (AppCompatTextView) Checks.findChildViewById(root, R.id.textViewDescription);

                if (textViewDescription != null) {
                    // Type 9: rootLayout is the ConstraintLayout, then the watch-ad button, the
                    // "no" text view and the description.
                    return new DialogBinding((ConstraintLayout) root, buttonWatchAd, textViewButtonNo, textViewDescription, 9);
                }

            }
        }
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }

    /**
     * Every type is cast to ConstraintLayout, so this throws ClassCastException for type 8, whose
     * root is a LinearLayout.
     */
    public ConstraintLayout getRootLayout() {
        switch (viewType) {
            case 7:
                return (ConstraintLayout) rootLayout;
            case 9:
                return (ConstraintLayout) rootLayout;
            default:
                break;
        }

        return (ConstraintLayout) rootLayout;
    }

    public static DialogBinding instance;

    /**
     * Synchronized so that threads racing on the first call all get the same single instance.
     */
    public static synchronized DialogBinding getInstance(Context context, executor.TaskExecutor configuration) {
        if (instance == null) {
            instance = new DialogBinding(context, configuration);
        }
        return instance;
    }

    public DialogBinding(
            n1_2 logger,
            z2_2 apiClient,
            e3_2 timeProvider,
            z sessionManager
    ) {
        this.viewType = 6;
        Checks.checkNotNullParameter(logger, "logger");
        Checks.checkNotNullParameter(apiClient, "apiClient");

        this.textView           = logger;
        this.descriptionView    = apiClient;
        Checks.checkNotNull(timeProvider);
        Checks.checkNotNull(sessionManager);
        this.rootLayout         = new g0_2(logger, timeProvider, sessionManager);

    }

    public outcome.BaseEventsRepository createPolicy() {
        // When v() is true, version 2 is built with service mode 1; otherwise version 1 is built
        // with mode 0.
        if (((g0_2) rootLayout).v()) {
            return new outcome.EventsRepositoryV2((n1_2) textView, ((g0_2) rootLayout), new outcome.EventsService((z2_2) descriptionView, 1));
        }
        return new outcome.EventsRepositoryV1((n1_2) textView, ((g0_2) rootLayout), new outcome.EventsService((z2_2) descriptionView, 0));
    }

    public repository.EventsRepository resolve() {
        // Without a cached repository, a new one is built on every call.
        if (buttonWatchAd != null) return resolveCached();

        return createPolicy();
    }

    // Reuses the cached instance only when it matches the current mode.
    public repository.EventsRepository resolveCached() {
        // A cached repository is returned only when its class matches the current result of v();
        // otherwise a new one is built and the cached one is not replaced.
        if (!((g0_2) rootLayout).v() && this.buttonWatchAd instanceof outcome.EventsRepositoryV1) return (repository.EventsRepository) buttonWatchAd;
        if (((g0_2) rootLayout).v() && this.buttonWatchAd instanceof outcome.EventsRepositoryV2) return (repository.EventsRepository) buttonWatchAd;
        return createPolicy();
    }

    public DialogBinding(String appId, String apiKey, String apiSecret) {
        this.viewType = 4;
        // The format has three %s slots, one for each of the three stored strings.
        this.descriptionView = "%s_%s_%s";
        this.rootLayout    = appId;
        this.buttonWatchAd = apiKey;
        this.textView      = apiSecret;
    }

    /**
     * Type 2 holds a dependency graph: a pool of 10 lists, a key-to-dependencies map, an output
     * list and a visiting set. Type 3 holds four maps; any other type holds three pools of 256 and
     * a 32-slot Variable array.
     */
    public DialogBinding(int viewType) {

        this.viewType = viewType;

        if (viewType != 2) {
            if (viewType == 3) {
                this.rootLayout = new collection.CompactMap<>();
                this.buttonWatchAd = new SparseArray<>();
                this.textView = new collection.LongMap<>();
                this.descriptionView = new collection.CompactMap<>();
            } else {
                this.rootLayout = new solver.FixedPool(256, 0);
                this.buttonWatchAd = new solver.FixedPool(256, 0);
                this.textView = new solver.FixedPool(256, 0);
                this.descriptionView = new solver.Variable[32];
            }
        } else {
            this.rootLayout = new solver.FixedPool(10, 1);
            this.buttonWatchAd = new collection.SimpleMap<>();
            this.textView = new ArrayList();
            this.descriptionView = new HashSet();
        }
    }

    public ArrayList getItems() {
        // Reuses a pooled list when one is available and creates a new one when the pool is empty.
        ArrayList list = (ArrayList) ((pool.ObjectPool) rootLayout).acquire();
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    public void loadInto(ArrayList destList) {
        // The list is cleared before it goes back to the pool so that the next getItems caller
        // gets it empty.
        destList.clear();
        ((pool.ObjectPool) rootLayout).release(destList);
    }

    public DialogBinding(Throwable throwable, trace.StackTraceSerializer serializer) {
        this.viewType = 5;
        this.rootLayout = throwable.getLocalizedMessage();
        this.buttonWatchAd = throwable.getClass().getName();
        this.textView = serializer.serialize(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        // The cause chain is recorded recursively, one binding per cause; null ends the chain.
        this.descriptionView = cause != null ? new DialogBinding(cause, serializer) : null;
    }

    public void addKey(Object key) {
        // The key is added with a null value only when absent, so an existing dependency list is
        // never overwritten.
        boolean contains = ((collection.SimpleMap) buttonWatchAd).indexOfKey(key) >= 0;
        if (!contains) {
            ((collection.SimpleMap) buttonWatchAd).put(key, null);
        }
    }

    // Depth-first visit that appends each key after its dependencies; fails on cycles.
    public void visit(Object key, ArrayList output, HashSet hashSet) {
        // A key already in output was fully handled by an earlier call, so it is skipped before
        // the cycle check; without this, a key reached by two paths would be visited twice.
        if (output.contains(key)) {
            return;
        }

        // hashSet holds only the keys on the current recursion path, so meeting one again means
        // the graph loops back on itself.
        if (hashSet.contains(key)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        hashSet.add(key);

        // A key with no entry, or an entry of null as addKey stores, counts as having no
        // dependencies.
        ArrayList arrayList = (ArrayList) ((collection.SimpleMap) buttonWatchAd).getOrDefault(key, null);

        if (arrayList != null) {
            int itemCount = arrayList.size();
            for (int i = 0; i < itemCount; ++i) {
                Object obj = arrayList.get(i);
                this.visit(obj, output, hashSet);
            }
        }

        // Removing the key after its dependencies are done keeps hashSet as the current path only;
        // if it stayed, a shared dependency reached later would be reported as a cycle.
        hashSet.remove(key);

        // The key is appended only after all of its dependencies, so output lists every key after
        // the keys it depends on.
        output.add(key);

    }

    public DialogBinding(Context context, executor.TaskExecutor configuration2) {
        this.viewType = 0;
        // The application context is used so the trackers do not hold on to a shorter-lived
        // context passed in.
        Context applicationContext = context.getApplicationContext();
        this.rootLayout         = new BatteryChargingTracker(applicationContext, configuration2);
        this.buttonWatchAd      = new BatteryNotLowTracker(applicationContext, configuration2);
        this.textView           = new NetworkStateTracker(applicationContext, configuration2);
        this.descriptionView    = new StorageNotLowTracker(applicationContext, configuration2);

    }
}
