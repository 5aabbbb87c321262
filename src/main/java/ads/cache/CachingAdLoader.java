package ads.cache;

import android.content.Context;

import androidx.lifecycle.p_2;

import core.AdManager;
import core.BaseAdLoader;
import core.InstanceListener;
import core.PlacementListener;

import model.AdLoadCallback;
import app.model.DataRecord;

import request.InstanceAdRequest;
import request.PlacementAdRequest;

import storage.AdStorage;
import storage.StoredAd;

import util.CollectionUtils;

/**
 * CachingAdLoader
 *
 * Looks up previously stored ads by record title and registers each request once its ad has loaded.
 */
public class CachingAdLoader extends BaseAdLoader {
    public p_2 cache = new p_2(3, null);

    /**
     * @param manager ad manager
     */
    public CachingAdLoader(AdManager manager) {
        super(manager);
        // The storage wraps the same cache the load methods read from, so ads it keeps are the
        // ones found by title here.
        storage = new AdStorage(cache);
    }

    /**
     * @param activity context
     * @param settings record whose title keys the stored ad
     * @param callback callback
     */
    @Override
    public void loadPlacement(Context activity, DataRecord settings, PlacementListener callback) {
        // The lookup yields null when nothing is stored for the title; the request is still built
        // with it.
        StoredAd existingAd = (StoredAd) cache.b.get(settings.title);
        PlacementAdRequest adLoader = new PlacementAdRequest(activity, existingAd, settings, manager, callback);
        CachingAdLoader.PlacementLoadTask loader = new CachingAdLoader.PlacementLoadTask(this, adLoader, settings);

        // The request is only built here; loading starts when the task runs.
        CollectionUtils.execute(loader);
    }

    /**
     * @param activity context
     * @param settings record whose title keys the stored ad
     * @param callback callback
     */
    @Override
    public void loadInstance(Context activity, DataRecord settings, InstanceListener callback) {
        StoredAd existingAd = (StoredAd) cache.b.get(settings.title);
        InstanceAdRequest adLoader = new InstanceAdRequest(activity, existingAd, settings, manager, callback);
        CachingAdLoader.InstanceLoadTask loader = new CachingAdLoader.InstanceLoadTask(this, adLoader, settings);

        CollectionUtils.execute(loader);
    }

    /**
     * CachingAdLoader.InstanceLoadTask : Runnable
     *
     */
    public class InstanceLoadTask implements Runnable {
        public final InstanceAdRequest task;
        public final DataRecord record;
        public final CachingAdLoader owner;

        /**
         * @param owner owner
         * @param loader loader
         * @param settings settings
         */
        public InstanceLoadTask(CachingAdLoader owner, InstanceAdRequest loader, DataRecord settings) {
            this.owner = owner;
            task = loader;

            record = settings;
        }

        @Override
        public void run() {
            // Only the success path is wired; this callback records nothing unless onAdLoaded is
            // called.
            task.load(new InstanceLoadCallback(this));
        }

        /**
         * CachingAdLoader.InstanceLoadTask.InstanceLoadCallback : AdLoadCallback
         *
         */
        public class InstanceLoadCallback implements AdLoadCallback {
            public final CachingAdLoader.InstanceLoadTask loadTask;

            /**
             * @param loadTask task that started the load
             */
            public InstanceLoadCallback(CachingAdLoader.InstanceLoadTask loadTask) {
                this.loadTask = loadTask;
            }

            /**
             * Registers the loaded request under the record title.
             */
            @Override
            public void onAdLoaded() {
                CachingAdLoader.InstanceLoadTask task = this.loadTask;

                // Keyed by title, so a second load for the same title replaces the earlier
                // request.
                task.owner.loadedAds.put(task.record.title, task.task);
            }
        }
    }

    /**
     * CachingAdLoader.PlacementLoadTask : Runnable
     *
     */
    public class PlacementLoadTask implements Runnable {
        public final PlacementAdRequest task;
        public final DataRecord record;
        public final CachingAdLoader owner;

        /**
         * @param owner owner
         * @param loader loader
         * @param settings settings
         */
        public PlacementLoadTask(CachingAdLoader owner, PlacementAdRequest loader, DataRecord settings) {
            this.owner = owner;
            task = loader;

            record = settings;
        }

        @Override
        public void run() {
            task.load(new PlacementLoadTask.PlacementLoadCallback(this));
        }

        /**
         * CachingAdLoader.PlacementLoadTask.PlacementLoadCallback : AdLoadCallback
         *
         */
        public class PlacementLoadCallback implements AdLoadCallback {
            public final CachingAdLoader.PlacementLoadTask loadTask;

            /**
             * @param task task that started the load
             */
            public PlacementLoadCallback(CachingAdLoader.PlacementLoadTask task) {
                this.loadTask = task;
            }

            /**
             * Registers the loaded request under the record title.
             */
            @Override
            public void onAdLoaded() {
                CachingAdLoader.PlacementLoadTask task = this.loadTask;

                // Keyed by title; a later load for the same title replaces the earlier request.
                task.owner.loadedAds.put(task.record.title, task.task);
            }
        }
    }
}
