/*
 * Holds a title and a body string, and provides a static lookup of the local device's Bluetooth
 * address through the JSR-82 LocalDevice API.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public class BluetoothInfo 

{

	public String title;
	public String body;

	
	public BluetoothInfo(LoginScreen2 loginScreen2) 
	{
	
		
	}
	
	public BluetoothInfo() {
		
	}

	public static String getBluetoothAddress2() throws BluetoothStateException {
		String address=null;
		
		address= LocalDevice.getLocalDevice().getBluetoothAddress();
		
		return address;

	}
	
}
