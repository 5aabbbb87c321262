/*
 * Shows the downloaded files of either the public or the private folder as a list, reading them
 * from the database and reloading when event-bus messages arrive. onAttach registers with EventBus
 * and onDetach unregisters. onCreate sets up the DAO before onViewCreated builds the adapter over
 * the shared files list and calls loadFiles. loadFiles reads on an IO coroutine, then on the main
 * thread refills files, sets the empty text and hands the list and viewMode to the adapter. When
 * showPrivateFiles is false, the fragment also drives MainActivity's finished-count badge, hides
 * its action bar and may show the rate dialog.
 */
package app.downloads

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import app.download.DownloadSite
import app.download.DownloadStatus
import app.download.EventDownloadStatusChanged
import app.download.PremiumPurchasedEvent
import app.download.EventRefreshDownloadedList
import app.download.queue.DownloadQueue
import app.downloadoptions.DownloadedAdapter
import app.files.AppFile
import app.files.FileDao
import app.AppGlobals
import app.billing.BillingManager
import app.support.showRateDialog
import logging.ErrorLogger
import databinding.FragmentDownloadedItemsBinding
import analytics.AnalyticsCounters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * showPrivateFiles comes in through the constructor, so a fragment the system recreates gets the
 * default false, and onCreate restores the real value from the saved state.
 */
class DownloadedItemsFragment(var showPrivateFiles: Boolean = false) : Fragment() {

    var adapter: DownloadedAdapter? = null
    private lateinit var db: AppDatabase
    /**
     * This one list is shared with the adapter, and loadFiles clears and refills it in place, so
     * the adapter is never rebuilt to show new items.
     */
    val files = ArrayList<AppFile>()
    private lateinit var binding: FragmentDownloadedItemsBinding
    var viewMode: Int = -1
    /**
     * Runs the database read in loadFiles off the main thread.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    lateinit var fileDao: FileDao

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The subscription lasts from attach to detach, not just while the view is shown, so the
        // handlers below check isVisible or showPrivateFiles themselves.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (savedInstanceState != null) {
            // The saved flag replaces the constructor value, which after recreation is always the
            // default false.
            showPrivateFiles = savedInstanceState.getBoolean("showPrivateFiles", showPrivateFiles)
        }
        viewMode = AnalyticsCounters.firstNativeAdIndex
        db = AppDatabase.getDatabase(activity?.applicationContext)
        // fileDao must be set here, because onViewCreated calls loadFiles, which reads it.
        fileDao = db.videoDao()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDownloadedItemsBinding.inflate(layoutInflater, null, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChanged(event: EventDownloadStatusChanged) {
        // Only a change to DOWNLOADED reloads. The reload runs 1000 ms later on the main looper,
        // and only if the fragment was visible when the event arrived.
        if (event.downloadStatusEnum == DownloadStatus.DOWNLOADED) {
            if (isVisible) {
                Handler(Looper.getMainLooper()).postDelayed({
                    loadFiles(true)
                }, 1000)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEventPremiumBought(event: PremiumPurchasedEvent) {
        try {
            if (!isVisible) {
                return
            }
            // Only the public list reloads after a purchase, and only once the premium flag reads
            // true.
            if (showPrivateFiles || !BillingManager.isPremium) {
                return
            }
            loadFiles(true)
        } catch (exception: Exception) {
            ErrorLogger.logException(exception)
        }
    }

    override fun onPause() {
        super.onPause()
        if (showPrivateFiles) {
            return
        }
        // Leaving the public list resets the queue's finished count to 0 and asks MainActivity to
        // redraw it, while the private list leaves the count alone.
        DownloadQueue.finishedCount = 0
        (activity as MainActivity).refreshFinishedCount()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (!showPrivateFiles) {
            // The public list sets the private-folder entry to visible, and the private list
            // leaves it as the menu has it.
            val menuPrivateFolder = menu.findItem(R.id.navigation_private_folder)
            menuPrivateFolder.isVisible = true
        }
        super.onPrepareOptionsMenu(menu)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: EventRefreshDownloadedList) {
        val isPrivate: Int = event.isPrivate
        // An event with 1 reloads only a private fragment and 0 only a public one. Any other value
        // reloads neither, so isPrivate 1 sent to a public fragment is ignored.
        if (isPrivate == 1 && showPrivateFiles) {
            loadFiles(true)
        } else if (isPrivate == 0 && !showPrivateFiles) {
            loadFiles(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("showPrivateFiles", showPrivateFiles)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!showPrivateFiles) {
            (requireActivity() as MainActivity).supportActionBar?.hide()
        }
        try {
            // Reading the late-initialized properties fails here, and is logged, if onCreate did not set them
            db
            fileDao
        } catch (exception: Exception) {
            ErrorLogger.logException(exception)
        }
        val linearLayoutManager = LinearLayoutManager(activity?.applicationContext)
        binding.recyclerViewItems.layoutManager = linearLayoutManager
        binding.recyclerViewItems.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.space4)))
        // The list is emptied before the adapter is built, so no rows from an earlier view are
        // shown before the first load.
        files.clear()
        adapter = DownloadedAdapter(activity as AppCompatActivity, files, DownloadedItemsActions(this))
        binding.recyclerViewItems.adapter = adapter
        loadFiles(true)
        binding.swipeRefreshLayoutDownloadedItems.setOnRefreshListener {
            loadFiles(true)
            // This is cleared as soon as the load is launched, before the coroutine finishes.
            binding.swipeRefreshLayoutDownloadedItems.isRefreshing = false
        }
        DownloadQueue.finishedCount = 0
        if (!showPrivateFiles) {
            (activity as MainActivity).refreshFinishedCount()
        }
        AnalyticsCounters.refreshBanner(requireActivity() as AppCompatActivity, true)
        // The rate dialog is shown at most once per MainActivity, from the public list only, after
        // at least one visit, and never for the Twitter source below API 24.
        if (!showPrivateFiles &&
            (AnalyticsCounters.currentSource != DownloadSite.TWITTER.source || Build.VERSION.SDK_INT >= 24) &&
            AppGlobals.visitCount >= 1 &&
            !(activity as MainActivity).isRateDialogShown
        ) {
            (activity as MainActivity).isRateDialogShown = true
            try {
                showRateDialog(activity as MainActivity)
            } catch (exception: Exception) {
                ErrorLogger.logException(exception)
            }
        }
    }

    fun loadFiles(notifyAdapter: Boolean) {
        scope.launch {
            // The private flag is passed as 1 or 0, and only files with DOWNLOADED status are
            // read.
            val loaded = fileDao.getFilesByStatusAndPrivate(DownloadStatus.DOWNLOADED.status, if (showPrivateFiles) 1 else 0)
            // The list, view and adapter change on the main thread, in one step after the database
            // read on IO, so the shown list never changes without its redraw.
            withContext(Dispatchers.Main) {
                files.clear()
                // A null result leaves files empty, so the empty text is shown.
                loaded?.let {
                    files.addAll(it)
                }
                updateEmptyView()
                // updateEmptyView runs before the list reaches addNativeAds, so the empty text
                // depends only on the loaded files.
                adapter?.addNativeAds(files, viewMode)
                if (notifyAdapter) {
                    // Every caller shown passes true, so each load redraws the whole list.
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    fun updateEmptyView() {
        if (files.size == 0) {
            binding.textViewEmpty.visibility = View.VISIBLE
        } else {
            binding.textViewEmpty.visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
