/*
 * Shows a paged list of meetings with dividers, an empty-state view, pull-to-refresh and two
 * buttons: one checks the user's create permission before navigating to the create screen, the
 * other navigates straight on. Paging data from the view model is collected on the view lifecycle.
 * Each emission first stops the refresh spinner and is then handed to the adapter. A second
 * collector watches the adapter's load states to show or hide the empty layout. The binding exists
 * only between onCreateView and onDestroyView, so all view access goes through binding?.
 */
package im.xinda.youdu.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.sdk.entity.MeetingList
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.adapter.MeetingAdapter
import im.xinda.youdu.ui.databinding.FragmentMainMeetingsBinding
import im.xinda.youdu.ui.decorations.SimpleDividerItemDecoration
import im.xinda.youdu.ui.meeting.viewmodels.MainMeetingViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import res.R
import theme.ThemeUtils

class MainMeetingsFragment : Fragment() {
    private lateinit var adapter: MeetingAdapter
    private val meetingModel = MeetingModel
    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that run after the view is
     * gone touch nothing.
     */
    private var binding: FragmentMainMeetingsBinding? = null
    private val viewModel: MainMeetingViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMainMeetingsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is created anew in each onViewCreated, so the old RecyclerView is detached
        // from it before the binding is dropped.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MeetingAdapter()
        binding?.recyclerView?.setHasFixedSize(true)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.adapter = adapter


        val context = requireContext()
        // Uses a fixed fallback color when the theme attribute does not resolve.
        val color =
            ThemeUtils.resolveAttr(context, android.R.attr.listDivider) ?: Color.parseColor("#E6E6E6")
        // dp values are converted to pixels and truncated, giving a 1dp line inset 16dp on both
        // sides.
        val height: Int = ViewUtils.dp(1).toInt()
        val marginStart: Int = ViewUtils.dp(16).toInt()
        val marginEnd: Int = ViewUtils.dp(16).toInt()
        binding?.recyclerView?.addItemDecoration(
            SimpleDividerItemDecoration(
                color,
                height,
                marginStart,
                marginEnd
            )
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // onEach runs before collectLatest for every emission, so the spinner stops as soon as
            // new PagingData arrives, and collectLatest drops work for an older emission once a
            // newer one comes.
            viewModel.pagingData().onEach {
                binding?.refreshLayout?.isRefreshing = false
            }.collectLatest {
                submitData(it)
            }
        }


        binding?.leftContainer?.background =
            ShapeDrawableFactory.instance
                .createRoundDrawable(ResourceUtils.getColor(R.color.left_button_color), ViewUtils.dp(4))
        binding?.leftContainer?.setOnClickListener { v -> onCreateMeetingClicked(v) }
        binding?.rightContainer?.background = ShapeDrawableFactory.instance
            .createRoundDrawable(ResourceUtils.getColor(R.color.right_button_color), ViewUtils.dp(4))
        binding?.rightContainer?.setOnClickListener { v -> onNavigateClicked(v) }
        binding?.refreshLayout?.setOnRefreshListener { onRefresh() }

        initEmptyState()

        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collectLatest {
                // Checked on every load-state change, so the empty layout also shows while the
                // first page is still loading.
                if (adapter.snapshot().isEmpty()) {
                    binding?.emptyLayout?.let { ViewUtils.show(it) }
                } else {
                    binding?.emptyLayout?.let { ViewUtils.hide(it) }
                }
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // The host must be a MeetingActivity, or this cast throws.
        super.onViewStateRestored(savedInstanceState)
        (activity as MeetingActivity).showNavigationBack()
    }

    private fun initEmptyState() {
    }

    private fun onCreateMeetingClicked(v: View) {
        viewLifecycleOwner.lifecycleScope.launch {
            val response = meetingModel.checkPermission()
            // A null response or any missing field fails the == true test, so the user gets the
            // no-permission toast.
            if (response?.data?.permission?.canCreateMeeting == true) {
                findNavController().navigate(R.id.action_main_meetings_fragment_to_create_meeting_fragment)
            } else {
                ToastHelper.showResourceToast(R.string.no_permission_to_create_meeting)
            }
        }
    }

    private fun onNavigateClicked(v: View) {
        findNavController().navigate(R.id.action_main_meetings_fragment_to_navigate_fragment)
    }

    private fun onRefresh() {
        // The spinner stays on until the paging collector sees the next emission.
        viewModel.refresh()
    }

    private fun submitData(pagingData: PagingData<MeetingList.Data.Meeting>) {
        // adapter.submitData suspends while this PagingData is in use, so it runs in its own
        // coroutine on the fragment's scope rather than blocking the collector.
        lifecycleScope.launch {
            adapter.submitData(pagingData)
        }
    }

    companion object
}
