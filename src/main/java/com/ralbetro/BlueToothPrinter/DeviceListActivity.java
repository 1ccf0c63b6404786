/*
 * Lists the paired Bluetooth devices and returns the address of the tapped one. devices and names
 * are filled in the same loop, so a row's position indexes its device. The tapped address is also
 * kept in the static address field, which outlives the activity.
 */
package com.ralbetro.BlueToothPrinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbetro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. The chosen device's address is returned as
 * EXTRA_DEVICE_ADDRESS; backing out returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Address of the last chosen device; PrinterService.closeImpressora clears it.
     */
    public static String address = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setTitle("Selecione a Impressora");
        // Set before any tap, so leaving by back or finish without a choice returns a cancel with
        // no intent.
        setResult(Activity.RESULT_CANCELED);

        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the list stays empty, and only a cancel can be returned.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView list = (ListView) findViewById(R.id.paired_devices);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            address = devices.get(position).getAddress();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }
}
