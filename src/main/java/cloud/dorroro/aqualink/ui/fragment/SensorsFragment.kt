/*
 * Shows sensor readings as a list and a line chart, filtered by sensor type and an optional date
 * range, and lets the user export them as CSV, save the chart as a PNG, or add a reading.
 * onViewCreated sets up the views and then loads the sensor list. That load fills the type spinner
 * and starts the first readings query. Spinner choices, date picks, swipes and successful adds all
 * re-run loadSensorData, which passes the same result to the adapter and to updateChart. The
 * filter fields selectedSensorType, startDate and endDate are shared by the readings query and the
 * CSV export. Repository calls run in lifecycleScope coroutines that can finish after the view is
 * gone, so their callbacks check _binding or isAdded before touching views or the context.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.Sensor
import cloud.dorroro.aqualink.data.model.SensorData
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.DialogSensorDataInputBinding
import cloud.dorroro.aqualink.databinding.FragmentSensorsBinding
import cloud.dorroro.aqualink.ui.adapter.SensorDataAdapter
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class SensorsFragment : Fragment() {

    private var _binding: FragmentSensorsBinding? = null
    /**
     * Non-null view of _binding that throws if read before onCreateView or after onDestroyView,
     * which is why async callbacks test _binding instead of reading binding.
     */
    private val binding get() = _binding!!

    private val repository = AquaRepository()
    private val sensorDataAdapter = SensorDataAdapter()

    /**
     * Holds the last list returned by a successful getSensors call and stays empty until then, so
     * the add dialog has no choices and chart labels use the id form; its order also defines the
     * add dialog's spinner positions.
     */
    private var sensors: List<Sensor> = emptyList()
    /**
     * Null means no type filter; set from the spinner and passed to both getSensorData and
     * exportSensorData.
     */
    private var selectedSensorType: String? = null
    /**
     * Both dates stay null until picked, and nothing in this class sets them back to null; once
     * set they hold dateFormat text.
     */
    private var startDate: String? = null
    private var endDate: String? = null

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Produces twelve digits, two each for year, month, day, hour, minute and second, so two saves
     * of the same kind within one second get the same file name and the later write replaces the
     * earlier file.
     */
    private val fileDateFormat = SimpleDateFormat("yyMMddHHmmss", Locale.getDefault())

    // 存储权限请求
    private var pendingActionAfterPermission: (() -> Unit)? = null
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; only the pre-R branch of requestStoragePermission launches it.
     */
    private val storagePermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.all { it.value }) {
            pendingActionAfterPermission?.invoke()
        } else {
            // On denial the stored action is dropped and only a toast appears.
            if (isAdded) {
                Toast.makeText(requireContext(), getString(R.string.storage_permission_denied), Toast.LENGTH_SHORT).show()
            }
        }
        pendingActionAfterPermission = null
    }

    companion object {
        private const val TAG = "SensorsFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentSensorsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are configured before loadSensors so that results arrive at a list and chart that
        // are ready.
        setupRecyclerView()
        setupChart()
        setupSwipeRefresh()
        setupButtons()

        loadSensors()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view hierarchy be collected; coroutines in lifecycleScope
        // can outlive this, hence their _binding checks.
        _binding = null
    }

    private fun setupRecyclerView() {
        binding.rvSensorData.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sensorDataAdapter
        }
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
            // Reloads readings with the current filters without fetching the sensor list again.
            loadSensorData()
        }
    }

    private fun setupButtons() {
        binding.btnStartDate.setOnClickListener {
            showDatePicker(true)
        }

        binding.btnEndDate.setOnClickListener {
            showDatePicker(false)
        }

        binding.btnExportCsv.setOnClickListener {
            exportCsv()
        }

        binding.btnSaveChart.setOnClickListener {
            // Chart saving is checked here, while exportCsv does its own permission check
            // internally.
            checkStoragePermissionAndSaveChart()
        }

        binding.btnAddData.setOnClickListener {
            showAddDataDialog()
        }
    }

    private fun loadSensors() {
        lifecycleScope.launch {
            repository.getSensors().onSuccess { sensorList ->
                // 检查 binding 是否仍然有效
                if (_binding == null) return@onSuccess
                // Assigned before loadSensorData runs so that its name and unit maps and the chart
                // labels use the new list.
                sensors = sensorList
                setupSensorTypeSpinner(sensorList)
                loadSensorData()
            }.onFailure { error ->
                Log.e(TAG, "加载传感器失败", error)
                // On failure sensors keeps its old value, empty on first load, and no readings
                // query is made.
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_load_sensors), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupSensorTypeSpinner(sensorList: List<Sensor>) {
        // 检查 binding 是否仍然有效
        if (_binding == null) return

        // Position 0 is a fixed entry meaning no filter, followed by each distinct type once in
        // first-seen order; sensors typed pH, temp, pH give three entries: the fixed one, pH and
        // temp.
        val types = mutableListOf("全部")
        types.addAll(sensorList.map { it.type }.distinct())

        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, types)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        binding.spinnerSensorType.adapter = adapter

        binding.spinnerSensorType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Matches on the entry's text, so choosing the fixed first entry sets the filter
                // to null and any other entry sends its type string.
                selectedSensorType = if (types[position] == "全部") null else types[position]
                loadSensorData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * 加载传感器数据
     */
    private fun loadSensorData() {
        // 检查 binding 是否仍然有效
        if (_binding == null) return

        // Each result branch turns the spinner off only if the view still exists.
        binding.swipeRefresh.isRefreshing = true

        lifecycleScope.launch {
            repository.getSensorData(
                selectedSensorType,
                startDate,
                endDate,
                100
            ).onSuccess { data ->
                // 再次检查 binding
                if (_binding != null) {
                    binding.swipeRefresh.isRefreshing = false

                    // 更新适配器
                    sensorDataAdapter.setSensorInfo(
                        sensors.associate { it.id to it.name },
                        sensors.associate { it.id to (it.unit ?: "") }
                    )
                    sensorDataAdapter.submitList(data)

                    // 更新图表
                    updateChart(data)
                }
            }.onFailure { error ->
                if (_binding != null) {
                    binding.swipeRefresh.isRefreshing = false
                    Log.e(TAG, "加载传感器数据失败", error)
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.error_load_sensors), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun updateChart(data: List<SensorData>) {
        // isAdded is needed as well as _binding because requireContext is called below to resolve
        // colours.
        if (!isAdded || _binding == null) return

        if (data.isEmpty()) {
            // An empty result clears the previous lines so no stale series stays on screen.
            binding.chartTrend.clear()
            return
        }

        // 按传感器分组
        val dataBySensor = data.groupBy { it.sensorId }

        val colors = listOf(
            R.color.colorPrimary,
            R.color.success,
            R.color.warning,
            R.color.error,
            R.color.primary_700
        )

        // With five colours, the sixth group (index 5) wraps back to colors[0], since 5 % 5 = 0.
        val dataSets = dataBySensor.entries.mapIndexed { index, (sensorId, sensorData) ->
            val entries = sensorData.mapIndexed { i, item ->
                Entry(i.toFloat(), item.value.toFloat())
            }

            val sensor = sensors.find { it.id == sensorId }
            // Used when a reading's sensorId matches nothing in sensors, for example before the
            // sensor list has loaded.
            val label = sensor?.name ?: "传感器#$sensorId"

            LineDataSet(entries, label).apply {
                color = requireContext().getColor(colors[index % colors.size])
                setDrawValues(false)
                setDrawCircles(false)
                lineWidth = 2f
            }
        }

        binding.chartTrend.data = LineData(dataSets)
        binding.chartTrend.invalidate()
    }

    private fun showDatePicker(isStart: Boolean) {
        if (!isAdded) return

        // The dialog opens on today's date each time, not on a date picked earlier.
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                if (_binding == null) return@DatePickerDialog
                val selected = Calendar.getInstance()
                // Calendar and the picker both count months from zero, so month passes straight
                // through; the time of day keeps its current value but dateFormat drops it.
                selected.set(year, month, day)
                val dateStr = dateFormat.format(selected.time)

                if (isStart) {
                    startDate = dateStr
                    binding.btnStartDate.text = dateStr
                } else {
                    endDate = dateStr
                    binding.btnEndDate.text = dateStr
                }

                // Each pick reloads at once, so after only a start date is chosen the query runs
                // with endDate still null or at its earlier value.
                loadSensorData()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun exportCsv() {
        if (!checkStoragePermission()) {
            // The retry lambda calls exportCsv again, which checks permission again before
            // exporting.
            requestStoragePermission { exportCsv() }
            return
        }

        lifecycleScope.launch {
            repository.exportSensorData(
                selectedSensorType,
                startDate,
                endDate
            ).onSuccess { responseBody ->
                try {
                    // If the folder can't be created, the FileOutputStream constructor below
                    // throws and the catch reports it.
                    val downloadDir = File(Environment.getExternalStorageDirectory(), "aqualink")
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs()
                    }

                    val timestamp = fileDateFormat.format(System.currentTimeMillis())
                    val fileName = "AquaChart${timestamp}.csv"
                    val file = File(downloadDir, fileName)

                    // use closes the stream even if write throws; an existing file with the same
                    // name is truncated and overwritten.
                    FileOutputStream(file).use { output ->
                        output.write(responseBody.bytes())
                    }

                    if (isAdded) {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.export_success) + ": ${file.absolutePath}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    // This catch covers local file errors, while onFailure covers a failed
                    // repository call; both show the same toast.
                    Log.e(TAG, "保存CSV失败", e)
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.error_export), Toast.LENGTH_SHORT).show()
                    }
                }
            }.onFailure { error ->
                Log.e(TAG, "导出CSV失败", error)
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.error_export), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun checkStoragePermissionAndSaveChart() {
        if (checkStoragePermission()) {
            saveChart()
        } else {
            requestStoragePermission { saveChart() }
        }
    }

    private fun checkStoragePermission(): Boolean {
        // Returns false when detached, so callers go to requestStoragePermission, which also
        // returns early when detached.
        if (!isAdded) return false
        // On Android 11 (R) and later the check is all-files access instead of the write
        // permission.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestStoragePermission(onGranted: () -> Unit) {
        if (!isAdded) return
        // Stored before the branch; on the R-and-later path the user is sent to system settings,
        // and only the launcher callback invokes or clears it.
        pendingActionAfterPermission = onGranted

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The per-app settings screen is tried first; if starting it throws, for example
            // because no activity handles that action, the general all-files access screen opens
            // instead.
            try {
                val intent = Intent(
                    android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:${requireContext().packageName}")
                )
                startActivity(intent)
            } catch (e: Exception) {
                val intent = Intent(
                    android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                )
                startActivity(intent)
            }
        } else {
            storagePermissionLauncher.launch(
                arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    private fun saveChart() {
        // 检查 binding 是否仍然有效
        if (_binding == null) return

        try {
            val downloadDir = File(Environment.getExternalStorageDirectory(), "aqualink")
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }

            val timestamp = fileDateFormat.format(System.currentTimeMillis())
            val fileName = "AquaChart${timestamp}.png"
            val file = File(downloadDir, fileName)

            // chartBitmap renders the chart view as currently drawn, including any zoom, into a
            // new bitmap.
            val bitmap = binding.chartTrend.chartBitmap
            FileOutputStream(file).use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            }

            if (isAdded) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.chart_saved) + ": ${file.absolutePath}",
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "保存图表失败", e)
            if (isAdded) {
                Toast.makeText(requireContext(), getString(R.string.error_save_chart), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showAddDataDialog() {
        if (!isAdded) return

        val dialogBinding = DialogSensorDataInputBinding
            .inflate(layoutInflater)

        // 设置传感器下拉列表
        val sensorNames = sensors.map { it.name }
        // Spinner position i matches sensors[i] because the names are mapped from sensors in the
        // same order.
        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, sensorNames)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        dialogBinding.spinnerSensor.adapter = adapter

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.sensor_data_input))
            .setView(dialogBinding.root)
            .setPositiveButton(getString(R.string.submit)) { _, _ ->
                val selectedIndex = dialogBinding.spinnerSensor.selectedItemPosition
                // selectedItemPosition is -1 when the list is empty, and the upper bound keeps the
                // index inside sensors.
                if (selectedIndex < 0 || selectedIndex >= sensors.size) return@setPositiveButton

                val sensor = sensors[selectedIndex]
                val valueStr = dialogBinding.etValue.text.toString().trim()
                // Blank or non-numeric input returns without a request or a message, and the
                // dialog still closes because the positive button dismisses it.
                if (valueStr.isEmpty()) return@setPositiveButton

                val value = valueStr.toDoubleOrNull() ?: return@setPositiveButton

                addSensorData(sensor.id, value)
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun addSensorData(sensorId: Int, value: Double) {
        lifecycleScope.launch {
            // The callbacks can run after the view is gone; the toast checks isAdded, and
            // loadSensorData returns early when there is no binding.
            repository.createSensorData(sensorId, value)
                .onSuccess {
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.data_added), Toast.LENGTH_SHORT).show()
                    }
                    loadSensorData()
                }.onFailure { error ->
                    Log.e(TAG, "添加传感器数据失败", error)
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.error_add_data), Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}
