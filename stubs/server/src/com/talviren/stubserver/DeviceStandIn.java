/*
 * Stand-in for the device the app binds (the family's toy speaker, a fog v3 Wi-Fi module), which
 * can't be had here. A real one, once EasyLink has handed it the Wi-Fi name and password, joins
 * the network and announces itself over UDP to port 9009, where the app's UdpManager listens; on
 * a call this one sends that announcement, the JSON UdpManager reads, to 127.0.0.1:9009.
 */
package com.talviren.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * A device with its fog ids: announce() sends one announcement to the app's UDP port.
 */
public final class DeviceStandIn {
    /** The port the app's UdpManager binds. */
    public static final int APP_PORT = 9009;
    /** The product id the app's UdpManager accepts. */
    public static final String PRODUCT_ID = "YOUR_FOG_V3_PRODUCT_ID";

    private final String deviceId;
    private final String serial;
    private final String productId;
    private int number;

    public DeviceStandIn(String deviceId, String serial, String productId) {
        this.deviceId = deviceId;
        this.serial = serial;
        this.productId = productId;
    }

    /**
     * Sends one announcement: {"data":"{fog_v3_deviceid,fog_v3_devicesn,fog_v3_productid}",
     * "number":n,"stop_easylink":stopEasyLink}, the data being JSON text itself. With stopEasyLink
     * the device only says it has the Wi-Fi and the phone may stop sending it.
     */
    public void announce(boolean stopEasyLink) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("fog_v3_deviceid", deviceId);
        data.addProperty("fog_v3_devicesn", serial);
        data.addProperty("fog_v3_productid", productId);
        JsonObject packet = new JsonObject();
        packet.addProperty("data", data.toString());
        packet.addProperty("number", ++number);
        packet.addProperty("stop_easylink", stopEasyLink);
        byte[] bytes = packet.toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), APP_PORT));
        }
    }
}
