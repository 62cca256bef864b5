// Stand-in for the portal message bus client: sendEvent delivers the payload as one UDP datagram
// to ip, on the port in the system property pmb.port (default 7500). Multicast is not rebuilt:
// both modes deliver to ip.
package com.lansadex.analytics.openusage.impl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class PMBImpl
{
	public void sendEvent(String ip, byte[] data, boolean unicast) throws IOException
	{
		int port = Integer.getInteger("pmb.port", 7500);
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
		}
	}
}
