/*
 * Listens for UDP broadcast announcements on port 9009 on a background thread and reports matching
 * devices to a callback. start spawns a thread that runs receiveTask, which opens the socket and
 * loops reading packets. Each packet is parsed with Gson as a UdpSearchDeviceDto, and that
 * object's data string is parsed again as a UdpSearchDataDto. stop clears the running flag, closes
 * the socket and interrupts the thread. The callback runs on the receive thread.
 */
package com.talviren.bluervoice.mine.device;

import android.util.Log;

import com.talviren.httplib.own.dto.UdpSearchDataDto;
import com.talviren.httplib.own.dto.UdpSearchDeviceDto;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpManager {
    /**
     * Created by the worker thread and cleared by stop, which may run on a different thread.
     */
    private DatagramSocket socket;
    private Thread thread;
    private Gson gson = new Gson();
    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            // 开启接收器
            openSocket();
            if (socket == null) {
                return;
            }
            // 接收广播数据
            receiveLoop();

        }
    };
    /**
     * Marked volatile so that a stop called from another thread is seen by receiveLoop at its next
     * check.
     */
    private volatile boolean running = true;

    /**
     * Errors such as the port being in use are only printed. That leaves socket null, so
     * receiveTask returns without looping.
     */
    private void openSocket() {
        try {
            socket = new DatagramSocket(9009);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void receiveLoop() {
        while (running) {
            // A fresh 1024-byte buffer is used for each packet, so longer datagrams are cut to
            // this size.
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                // Blocks until a packet arrives. Closing the socket in stop is what wakes a
                // blocked receive.
                socket.receive(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (packet.getLength() > 0) {
                // Decodes the whole buffer with the platform charset and trims the padding around
                // the text.
                String broadcastContent = new String(buffer).trim();
                try {
                    UdpSearchDeviceDto deviceDto = gson.fromJson(broadcastContent, UdpSearchDeviceDto.class);
                    // A null top-level parse ends the loop entirely, whereas a non-matching
                    // product id only skips that packet.
                    if (deviceDto != null) {
                        UdpSearchDataDto dto = gson.fromJson(deviceDto.getData(), UdpSearchDataDto.class);
                        // Only announcements whose product id equals this constant are reported.
                        // A packet with any other product id is skipped and listening goes on.
                        if(dto != null && "YOUR_FOG_V3_PRODUCT_ID".equals(dto.getFog_v3_productid())){
                            // Copies the outer packet's stop flag onto the inner DTO, so the
                            // callback sees both in one object.
                            dto.setStop_easylink(deviceDto.isStop_easylink());
                            if (searchCallBack != null) {
                                searchCallBack.onSearchResult(dto);
                            }
                            Log.d(getClass().getCanonicalName(), "接收udp广播包=" + deviceDto);
                        }else{
                            continue;
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Malformed JSON is printed, and the loop moves on to the next packet.
                    e.printStackTrace();
                }
            } else {
                // 接收失败，不处理
                break;
            }
        }
    }

    /**
     * Calling start while the thread is alive only resets the flag. A new thread is created only
     * when none is running.
     */
    public void start() {
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(receiveTask);
            thread.start();
        }
    }

    private OnSearchCallBack searchCallBack;

    public void setSearchCallBack(OnSearchCallBack searchCallBack) {
        this.searchCallBack = searchCallBack;
    }

    public void stop() {
        // running is cleared before the socket closes, so the loop exits at its next check after
        // receive is woken.
        running = false;
        if (socket != null) {
            if (!socket.isClosed()) {
                socket.close();
            }
            socket.disconnect();
            socket = null;
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public interface OnSearchCallBack {
        void onSearchResult(UdpSearchDataDto dto);
    }
}
