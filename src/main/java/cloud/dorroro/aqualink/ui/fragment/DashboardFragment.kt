/*
 * Drives a dashboard screen that shows sensor readings, controllable devices, recent alerts, board
 * status and a trend chart. Once the view exists it sets up the lists, chart and pull-to-refresh,
 * then calls loadData, which starts an independent coroutine for each repository request. The
 * sensor request is the one that clears the spinner, records the first success and triggers the
 * trend chart, which labels lines from the cached sensor list. A main-thread Handler repeats
 * loadData every ten seconds while the fragment is resumed. Every result callback checks the
 * nullable binding first, because it may arrive after the view is gone.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.local.LocalCache
import cloud.dorroro.aqualink.data.model.Device
import cloud.dorroro.aqualink.data.model.Sensor
import cloud.dorroro.aqualink.data.model.SensorData
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.FragmentDashboardBinding
import cloud.dorroro.aqualink.ui.adapter.AlertAdapter
import cloud.dorroro.aqualink.ui.adapter.DeviceAdapter
import cloud.dorroro.aqualink.ui.adapter.SensorAdapter
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import kotlinx.coroutines.launch

/**
 * 仪表盘 Fragment
 */
class DashboardFragment : Fragment() {

    private var _binding: FragmentDashboardBinding? = null
    /**
     * Throws if read after onDestroyView, so callbacks that may run late check _binding before
     * using it.
     */
    private val binding get() = _binding!!

    private val repository = AquaRepository()
    private val handler = Handler(Looper.getMainLooper())
    private val sensorAdapter = SensorAdapter()
    /**
     * A tap on a device item sends the opposite on/off command through toggleDevice.
     */
    private val deviceAdapter = DeviceAdapter { device -> toggleDevice(device) }
    /**
     * A tap only sends the mark-read request; the alert list itself changes on the next refresh.
     */
    private val alertAdapter = AlertAdapter { alert -> markAlertRead(alert.id) }

    /**
     * Filled only by a successful sensor load; updateChart looks up line labels here.
     */
    private var sensors: List<Sensor> = emptyList()
    /**
     * While true, loadData shows the spinner. A sensor failure leaves it true, so the next auto
     * refresh shows the spinner again.
     */
    private var isFirstLoad = true
    /**
     * Set by the first sensor success; afterwards device and alert failures no longer raise a
     * Toast.
     */
    private var hasLoadedOnce = false

    // 自动刷新间隔 (10秒)
    private val REFRESH_INTERVAL = 10_000L

    /**
     * Each run schedules the next one, so refreshes repeat every ten seconds until the callback is
     * removed.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            loadData(showError = false) // 自动刷新不显示错误提示
            handler.postDelayed(this, REFRESH_INTERVAL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerViews()
        setupChart()
        setupSwipeRefresh()

        loadData(showError = true) // 首次加载显示错误提示
    }

    override fun onResume() {
        super.onResume()
        // The first auto refresh comes one interval after resume, because onViewCreated has
        // already loaded once.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refreshRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the callback and the binding together, so the runnable and late coroutine results
        // stop touching views.
        handler.removeCallbacks(refreshRunnable)
        _binding = null
    }

    private fun setupRecyclerViews() {
        // Sensor and device cards are laid out in two columns.
        binding.rvSensors.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvSensors.adapter = sensorAdapter

        binding.rvDevices.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvDevices.adapter = deviceAdapter

        binding.rvAlerts.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAlerts.adapter = alertAdapter
    }

    private fun setupChart() {
        binding.chartTrend.apply {
            description.isEnabled = false
            setDrawGridBackground(false)
            xAxis.setDrawGridLines(false)
            axisLeft.setDrawGridLines(true)
            axisRight.isEnabled = false
            legend.isEnabled = true
            setTouchEnabled(true)
            setPinchZoom(true)
        }
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        binding.swipeRefresh.setOnRefreshListener {
            // Forces the spinner to stay on until the sensor result clears it.
            isFirstLoad = true
            loadData(showError = true)
        }
    }

    private fun loadData(showError: Boolean) {
        // The runnable can still fire between onDestroyView and removal, so nothing is loaded
        // without a view.
        if (_binding == null) return
        if (isFirstLoad) {
            binding.swipeRefresh.isRefreshing = true
        }
        // The requests run side by side and finish in any order; only the sensor result ends the
        // spinner.
        loadSensors(showError)
        loadDevices(showError)
        loadAlerts(showError)
        loadBoardStatus()
        // Shows the cache state as it is before any of the requests above has returned; the sensor
        // callbacks refresh it afterwards.
        updateOfflineBanner()
    }

    private fun updateOfflineBanner() {
        if (_binding == null) return
        binding.tvOfflineBanner.visibility = if (LocalCache.isOfflineMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun loadSensors(showError: Boolean) {
        lifecycleScope.launch {
            repository.getSensors()
                .onSuccess { data ->
                    if (_binding == null) return@launch
                    binding.swipeRefresh.isRefreshing = false
                    isFirstLoad = false
                    hasLoadedOnce = true
                    sensors = data
                    sensorAdapter.submitList(data)
                    loadSensorTrend()
                    updateOfflineBanner()
                }
                .onFailure { e ->
                    if (_binding == null) return@launch
                    binding.swipeRefresh.isRefreshing = false
                    Log.e(TAG, "加载传感器失败", e)
                    updateOfflineBanner()
                    // isAdded guards requireContext, which throws once the fragment is detached.
                    if (showError && isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.error_load_sensors), Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    private fun loadDevices(showError: Boolean) {
        lifecycleScope.launch {
            // Unlike the sensor path, these callbacks use only the adapter and never the binding.
            repository.getDevices()
                .onSuccess { data ->
                    deviceAdapter.submitList(data)
                }
                .onFailure { e ->
                    Log.e(TAG, "加载设备失败", e)
                    // 首次加载成功后不再显示错误Toast
                    if (showError && isAdded && !hasLoadedOnce) {
                        Toast.makeText(requireContext(), getString(R.string.error_load_devices), Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    private fun loadAlerts(showError: Boolean) {
        lifecycleScope.launch {
            // Only the five latest alerts are requested.
            repository.getAlerts(limit = 5)
                .onSuccess { data ->
                    alertAdapter.submitList(data.alerts)
                }
                .onFailure { e ->
                    Log.e(TAG, "加载告警失败", e)
                    // 首次加载成功后不再显示错误Toast
                    if (showError && isAdded && !hasLoadedOnce) {
                        Toast.makeText(requireContext(), getString(R.string.error_load_alerts), Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    private fun loadBoardStatus() {
        lifecycleScope.launch {
            repository.getBoardsStatus()
                .onSuccess { boards ->
                    if (boards.isNotEmpty() && _binding != null) {
                        binding.boardStatusContainer.visibility = View.VISIBLE
                        val offlineMode = LocalCache.isOfflineMode
                        // 缓存模式下不计算在线状态
                        val online = if (offlineMode) {
                            // In offline mode the count is forced to zero, so the status falls
                            // through to the offline text with the banner label.
                            0
                        } else {
                            // A board counts as online when its last_heartbeat entry is present
                            // and not empty; for example, 3 boards with 2 heartbeats give the text
                            // "online (2/3)".
                            boards.count { board ->
                                val heartbeat = board["last_heartbeat"]
                                heartbeat != null && heartbeat.toString().isNotEmpty()
                            }
                        }
                        val isOnline = online > 0
                        binding.boardStatusDot.setBackgroundResource(R.drawable.circle_status_dot)
                        val bg = binding.boardStatusDot.background
                        // Below Android Q no tint is applied, so the dot keeps the drawable's own
                        // color.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bg.setTint(if (isOnline) requireContext().getColor(R.color.success) else requireContext().getColor(R.color.error))
                        }
                        binding.boardStatusText.text = if (isOnline) {
                            "${getString(R.string.board_online)} ($online/${boards.size})"
                        } else if (offlineMode) {
                            "${getString(R.string.board_offline)} (${getString(R.string.offline_banner)})"
                        } else {
                            getString(R.string.board_offline)
                        }
                    }
                }
                .onFailure { e ->
                    Log.e(TAG, "加载板卡状态失败", e)
                }
        }
    }

    private fun loadSensorTrend() {
        lifecycleScope.launch {
            // Fetches the latest 50 readings for all sensors together; updateChart splits them per
            // sensor.
            repository.getSensorData(limit = 50)
                .onSuccess { data ->
                    updateChart(data)
                }
                .onFailure { e ->
                    Log.e(TAG, "加载传感器趋势失败", e)
                }
        }
    }

    private fun updateChart(data: List<SensorData>) {
        if (!isAdded || _binding == null) return

        // An empty result clears stale lines instead of leaving old data on screen.
        if (data.isEmpty()) {
            binding.chartTrend.clear()
            binding.chartTrend.invalidate()
            return
        }

        val bySensor = data.groupBy { it.sensorId }
        val dataSets = mutableListOf<ILineDataSet>()
        val colors = listOf(R.color.colorPrimary, R.color.success, R.color.warning, R.color.error, R.color.primary_700)

        // X values are each reading's position within its sensor's group, not time: readings
        // ordered sensor 1, 2, 1 give sensor 1 the points 0 and 1 and sensor 2 the point 0.
        bySensor.entries.forEachIndexed { index, (sensorId, sensorData) ->
            val entries = sensorData.mapIndexed { idx, d ->
                Entry(idx.toFloat(), d.value.toFloat())
            }

            val sensor = sensors.find { it.id == sensorId }
            // Falls back to the id when the sensor list lacks this sensor.
            val label = sensor?.name ?: "传感器#$sensorId"

            val dataSet = LineDataSet(entries, label).apply {
                // Colors cycle through five entries, so a sixth sensor reuses the first color;
                // every line shares the same fill color.
                color = requireContext().getColor(colors[index % colors.size])
                setDrawValues(false)
                setDrawCircles(false)
                lineWidth = 2f
                setDrawFilled(true)
                fillColor = requireContext().getColor(R.color.primary_200)
            }

            dataSets.add(dataSet)
        }

        binding.chartTrend.data = LineData(dataSets)
        binding.chartTrend.invalidate()
    }

    private fun toggleDevice(device: Device) {
        // A null isOn is treated as off, so the command sent is "on".
        val action = if (device.isOn == true) "off" else "on"
        lifecycleScope.launch {
            repository.controlDevice(device.id, action)
                .onSuccess {
                    // After a successful command only the device list is reloaded, silently.
                    loadDevices(showError = false)
                }
                .onFailure { e ->
                    Log.e(TAG, "控制设备失败", e)
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.error_control_device), Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    /**
     * Failures are only logged; the user sees nothing.
     */
    private fun markAlertRead(alertId: Int) {
        lifecycleScope.launch {
            repository.markAlertRead(alertId)
                .onFailure { e ->
                    Log.e(TAG, "标记告警已读失败", e)
                }
        }
    }

    companion object {
        private const val TAG = "DashboardFragment"
    }
}
