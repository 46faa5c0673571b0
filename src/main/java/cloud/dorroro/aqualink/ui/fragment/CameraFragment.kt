/*
 * Drives a camera screen that shows a live snapshot, a filterable list of recordings and a stats
 * line, plus buttons that send recording, flash, hourly-video and cleanup commands through
 * AquaRepository. Each action launches a coroutine in lifecycleScope, awaits a Result from the
 * repository, then updates views, reloads data or shows a toast. That scope follows the fragment,
 * not its view, so callbacks check _binding or isAdded before touching views or the context.
 * flashOn and flashAutoMode feed updateFlashUI, and recordingsPage with recordingsType feed the
 * default arguments of loadRecordings. Demo users get every control button hidden, leaving only
 * viewing, refresh and filtering.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.model.CameraRecording
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.FragmentCameraBinding
import cloud.dorroro.aqualink.ui.adapter.RecordingAdapter

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.launch

/**
 * 摄像头页面
 * 功能：
 * - 实时快照显示
 * - 手动录像控制（开始/停止）
 * - 闪光灯控制与闪光拍照
 * - 手动生成小时视频
 * - 录像记录列表
 * - 录像清理（面板按钮）
 * - 下拉刷新
 */
class CameraFragment : Fragment() {
    
    /**
     * Used as the log tag for every Log.e call in the class.
     */
    companion object {
        private const val TAG = "CameraFragment"
    }
    
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentCameraBinding? = null
    /**
     * Throws a NullPointerException outside that window, so coroutine callbacks test _binding
     * before using this getter.
     */
    private val binding get() = _binding!!
    
    /**
     * Both live as long as the fragment instance, so they survive view recreation;
     * setupRecyclerView reattaches the adapter to each new RecyclerView.
     */
    private val repository = AquaRepository()
    private val recordingAdapter = RecordingAdapter()
    
    // 灯光状态跟踪
    private var flashOn: Boolean = false
    /**
     * Both flags start from these local defaults, and no call in this class reads them from the
     * server; only a successful controlFlash call changes them.
     */
    private var flashAutoMode: Boolean = true  // 默认开启
    
    // 分页
    private var recordingsPage: Int = 1
    // 当前类型筛选，刷新、停止录像和清理后的重新加载沿用它
    private var recordingsType: String? = null
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The setup calls come first so the listeners and the initial flash button state exist
        // before any load result arrives.
        setupRecyclerView()
        setupSwipeRefresh()
        setupButtons()
        setupFlashButtons()
        setupTypeFilter()
        
        // The three loads run as separate coroutines, so they can finish in any order.
        loadSnapshot()
        loadRecordings()
        loadRecordingStats()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    
    private fun setupRecyclerView() {
        binding.rvRecordings.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRecordings.adapter = recordingAdapter
    }
    
    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // The refresh spinner is turned off only inside loadRecordingStats.
        binding.swipeRefresh.setOnRefreshListener {
            loadSnapshot()
            loadRecordings()
            loadRecordingStats()
        }
    }
    
    private fun setupButtons() {
        // Read once at setup. Hidden buttons keep their listeners but cannot be tapped while GONE.
        val isDemo = RetrofitClient.isDemoUser()
        
        binding.btnSnapshot.setOnClickListener { loadSnapshot() }
        binding.btnStartRecording.setOnClickListener { startRecording() }
        binding.btnStopRecording.setOnClickListener { stopRecording() }
        binding.btnFlashSnapshot.setOnClickListener { flashSnapshot() }
        binding.btnGenerateVideo.setOnClickListener { generateVideo() }
        binding.btnCleanup.setOnClickListener { confirmCleanup() }
        
        // 演示用户：隐藏控制按钮
        if (isDemo) {
            binding.btnStartRecording.visibility = View.GONE
            binding.btnStopRecording.visibility = View.GONE
            binding.btnFlashSnapshot.visibility = View.GONE
            binding.btnGenerateVideo.visibility = View.GONE
            binding.btnCleanup.visibility = View.GONE
        }
    }
    
    private fun setupFlashButtons() {
        // Both buttons call the same toggle, which picks the command from flashOn; updateFlashUI
        // keeps just one of them visible.
        binding.btnFlashOn.setOnClickListener { toggleFlash() }
        binding.btnFlashOff.setOnClickListener { toggleFlash() }
        binding.btnFlashAutoToggle.setOnClickListener { toggleFlashAutoMode() }
        
        // 跳转至云存储网站
        binding.btnOpenCloudStorage.setOnClickListener {
            // The system opens this URI in whichever app handles web links.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.example/"))
            startActivity(intent)
        }
        
        // 初始化UI
        updateFlashUI()
        
        // 演示用户：隐藏灯光控制按钮
        if (RetrofitClient.isDemoUser()) {
            binding.btnFlashOn.visibility = View.GONE
            binding.btnFlashOff.visibility = View.GONE
            binding.btnFlashAutoToggle.visibility = View.GONE
        }
    }
    
    private fun setupTypeFilter() {
        // The two lists are paired by index, so a spinner position maps to its type value;
        // position 0 is paired with an empty type string.
        val types = listOf("全部", "小时视频", "小时帧数据", "手动录制")
        val typeValues = listOf("", "hourly_video", "hourly_frames", "recording")
        
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, types)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerTypeFilter.adapter = adapter
        
        // A Spinner usually reports its initial selection as well, so this listener also runs once
        // for position 0 after the adapter is set.
        binding.spinnerTypeFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The page goes back to 1 so that a new filter starts from the first page.
                recordingsPage = 1
                recordingsType = typeValues[position]
                loadRecordings(typeValues[position])
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
    
    /**
     * 更新闪光灯UI状态
     */
    private fun updateFlashUI() {
        // Coroutine callbacks may call this after onDestroyView, so it returns early once the view
        // is gone.
        if (_binding == null) return
        // 根据当前灯光状态控制按钮互斥（开灯后显示关灯，关灯后显示开灯）
        binding.btnFlashOn.visibility = if (flashOn) View.GONE else View.VISIBLE
        binding.btnFlashOff.visibility = if (flashOn) View.VISIBLE else View.GONE
        
        // 自动化模式状态
        binding.btnFlashAutoToggle.text = if (flashAutoMode) "自动模式: 开启" else "自动模式: 关闭"
    }
    
    /**
     * 加载实时快照
     */
    private fun loadSnapshot() {
        lifecycleScope.launch {
            // lifecycleScope resumes on the main thread, so the callbacks below can touch views
            // directly.
            val result = repository.getSnapshot()
            
            result.onSuccess { responseBody ->
                try {
                    // The whole body is read into memory. decodeByteArray returns null rather than
                    // throwing for undecodable data, which leaves the image view empty.
                    val bytes = responseBody.bytes()
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // 检查binding是否仍有效（用户可能已切换页面）
                    if (_binding != null) {
                        binding.ivSnapshot.setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "解析快照失败", e)
                    // requireContext throws when the fragment is detached, so every toast in this
                    // class is guarded by isAdded.
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.error_snapshot), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            result.onFailure { e ->
                Log.e(TAG, "获取快照失败", e)
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_snapshot), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    private fun startRecording() {
        lifecycleScope.launch {
            val result = repository.startRecording()
            
            // Starting a recording does not reload the list. Only stopping and cleanup do.
            result.onSuccess {
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.recording_started), Toast.LENGTH_SHORT).show()
                }
            }
            result.onFailure { e ->
                Log.e(TAG, "开始录像失败", e)
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_recording), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    private fun stopRecording() {
        lifecycleScope.launch {
            val result = repository.stopRecording()
            
            result.onSuccess {
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.recording_stopped), Toast.LENGTH_SHORT).show()
                }
                // The reload uses the current recordingsType and recordingsPage through the
                // default argument.
                loadRecordings()
            }
            result.onFailure { e ->
                Log.e(TAG, "停止录像失败", e)
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_recording), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    private fun toggleFlash() {
        // The command is chosen from the state at tap time. flashOn is set to that command's state
        // only after the server accepts it, so a failed request leaves the buttons matching the
        // last confirmed state, and a second tap before the reply cannot flip it back.
        val action = if (flashOn) "FLASH_OFF" else "FLASH_ON"
        lifecycleScope.launch {
            val result = repository.controlFlash(action)
            result.onSuccess {
                flashOn = action == "FLASH_ON"
                updateFlashUI()
                if (isAdded) {
                    // The message follows the flashOn value that was just confirmed.
                    Toast.makeText(requireContext(), if (flashOn) "闪光灯已开启" else "闪光灯已关闭", Toast.LENGTH_SHORT).show()
                }
            }
            result.onFailure { 
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_recording), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    private fun toggleFlashAutoMode() {
        // Same pattern as toggleFlash: the action is picked first, and the flag is set to it only
        // on success.
        val action = if (flashAutoMode) "AUTO_OFF" else "AUTO_ON"
        lifecycleScope.launch {
            val result = repository.controlFlash(action)
            result.onSuccess {
                flashAutoMode = action == "AUTO_ON"
                updateFlashUI()
                if (isAdded) {
                    Toast.makeText(requireContext(), "自动模式已${if (flashAutoMode) "开启" else "关闭"}", Toast.LENGTH_SHORT).show()
                }
            }
            result.onFailure { 
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_recording), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    private fun flashSnapshot() {
        lifecycleScope.launch {
            // 发送 FLASH_SNAPSHOT 命令
            val result = repository.controlFlash("FLASH_SNAPSHOT")
            result.onSuccess {
                if (isAdded) {
                    Toast.makeText(requireContext(), "闪灯拍照已执行", Toast.LENGTH_SHORT).show()
                }
                // 刷新快照
                loadSnapshot()
            }
            result.onFailure {
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_snapshot), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * The default is evaluated at each call, so calls without an argument use whatever filter is
     * current at that moment.
     */
    private fun loadRecordings(type: String? = recordingsType) {
        lifecycleScope.launch {
            // Requests page recordingsPage with 20 items, filtered by type, which defaults to the
            // type selected in the filter.
            val result = repository.getRecordings(recordingsPage, 20, type)
            
            // A missing or non-list "recordings" entry becomes an empty list, which clears the
            // displayed list. Entries that are not maps are dropped.
            result.onSuccess { data ->
                val recordingsData = data["recordings"] as? List<*>
                // 只保留 Map 类型的条目
                val recordings = (recordingsData?.filterIsInstance<Map<*, *>>() ?: emptyList()).map { item ->
                    CameraRecording(
                        id = (item["id"] as? Number)?.toInt() ?: 0,
                        filename = (item["filename"] as? String) ?: "",
                        type = item["type"] as? String,
                        webdavPath = item["webdav_path"] as? String,
                        fileSize = (item["file_size"] as? Number)?.toLong(),
                        timestamp = item["timestamp"] as? String
                    )
                }
                
                // Each successful load submits a list built from this response alone; earlier
                // pages are not merged in.
                recordingAdapter.submitList(recordings)
            }
            result.onFailure { e ->
                Log.e(TAG, "加载录像列表失败", e)
            }
        }
    }
    
    private fun loadRecordingStats() {
        lifecycleScope.launch {
            // The result is not checked first, so a failed request also stops the pull-to-refresh
            // spinner.
            val result = repository.getRecordingStats()
            // The last of the three loads a pull starts, so it ends the pull's spinner.
            _binding?.swipeRefresh?.isRefreshing = false
            
            result.onSuccess { stats ->
                if (_binding != null && isAdded) {
                    // Going through Number accepts Int, Long or Double values. For example, 12.0
                    // recordings, 35.27 MB and no retention_days give "录像: 12条 | 35.3MB | 保留90天".
                    val totalCount = stats["total_recordings"] as? Number ?: 0
                    val totalSizeMb = stats["total_size_mb"] as? Number ?: 0
                    val retentionDays = stats["retention_days"] as? Number ?: 90
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma on some devices.
                    binding.tvRecordingStats.text = "录像: ${totalCount.toInt()}条 | ${String.format("%.1f", totalSizeMb.toDouble())}MB | 保留${retentionDays.toInt()}天"
                }
            }
            result.onFailure { e ->
                Log.e(TAG, "加载录像统计失败", e)
            }
        }
    }
    
    private fun generateVideo() {
        lifecycleScope.launch {
            // Only a toast follows; neither the list nor the stats are reloaded here.
            val result = repository.generateHourlyVideo()
            result.onSuccess {
                if (isAdded) {
                    Toast.makeText(requireContext(), "小时视频生成任务已执行", Toast.LENGTH_SHORT).show()
                }
            }
            result.onFailure {
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_recording), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * 确认清理录像
     */
    private fun confirmCleanup() {
        // cleanupRecordings runs only from the positive button. The negative button has a null
        // listener and simply dismisses the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("确认清理")
            .setMessage("将删除超过保留期限的录像记录及关联文件，确定继续？")
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                cleanupRecordings()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }
    
    /**
     * 执行录像清理
     */
    private fun cleanupRecordings() {
        lifecycleScope.launch {
            val result = repository.cleanupRecordings()
            result.onSuccess {
                if (isAdded) {
                    Toast.makeText(requireContext(), "清理任务已执行", Toast.LENGTH_SHORT).show()
                }
                // Both reloads run concurrently. The stats load also stops any refresh spinner
                // that is still showing.
                loadRecordings()
                loadRecordingStats()
            }
            result.onFailure {
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_recording), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
}
