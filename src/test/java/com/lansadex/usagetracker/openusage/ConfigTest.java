/*
 * Tests how UTEvent finds its properties file and when it sends an event. freshStart uses
 * reflection to clear three private static flags of UTEvent and clears the three resolver system
 * properties, so each step behaves like a first load; it then points one property at a folder. The
 * first test expects the shipped file to be found through the open config folder, the portal 5.0
 * config folder and a portal 5.0 install folder, and not found with no property set. The second
 * test listens on a local UDP socket, whose port reaches the bus stub through pmb.port, and checks
 * which sends arrive.
 */
package com.lansadex.usagetracker.openusage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigTest
{
	/**
	 * Resolved against the working directory, so the tests must run from the project root where
	 * config/ptanalytics holds the shipped file.
	 */
	static final Path SHIPPED = Paths.get("config", "ptanalytics", UTEvent.PROPERTY_FILE);

	/**
	 * Forgets any loaded configuration and the resolver settings, as in a new JVM, then sets one.
	 */
	static void freshStart(String setting, Path folder) throws Exception
	{
		// setBoolean on a static field takes null as the instance; getDeclaredField throws
		// NoSuchFieldException if one of these names stops matching, which fails the test.
		for (String name : new String[] { "isConfigLoaded", "isConfigAttempted", "UT_MODE" })
		{
			Field f = UTEvent.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
		// With all three cleared, only the one set below can lead to a file, so each step
		// exercises one lookup route.
		for (String name : new String[] { "xp.openconfig", "xp.config.portal.5.0", "xp.path.portal.5.0" })
		{
			System.clearProperty(name);
		}
		if (setting != null)
		{
			System.setProperty(setting, folder.toString());
		}
	}

	@Test
	public void loadsTheFileFromTheOpenConfigAnd50Folders(@TempDir Path dir) throws Exception
	{
		// The open config route is given config, the parent of ptanalytics, while the product
		// config route below is given ptanalytics itself; the test expects both to find the same
		// file.
		freshStart("xp.openconfig", Paths.get("config"));
		assertTrue(UTEvent.isUtMode());

		freshStart("xp.config.portal.5.0", SHIPPED.getParent());
		assertTrue(UTEvent.isUtMode());

		// For the install folder route the test expects the file under settings/config, so a copy
		// of the shipped file is placed there in a temporary folder.
		Files.createDirectories(dir.resolve("settings/config"));
		Files.copy(SHIPPED, dir.resolve("settings/config").resolve(UTEvent.PROPERTY_FILE));
		freshStart("xp.path.portal.5.0", dir);
		assertTrue(UTEvent.isUtMode());

		freshStart(null, null);
		assertFalse(UTEvent.isUtMode());
	}

	/**
	 * The search event is reused across steps, so its user id and search string stay the same and
	 * only the source and configuration change.
	 */
	@Test
	public void sendsOnlyWithALoadedFileAndEventsThatCheck2sendPasses(@TempDir Path dir) throws Exception
	{
		// Port 0 lets the system pick a free port, and pmb.port then makes the bus stub send its
		// datagrams to this socket.
		try (DatagramSocket socket = new DatagramSocket(0))
		{
			// Each expected non-delivery is checked as a receive that times out after 300 ms.
			socket.setSoTimeout(300);
			System.setProperty("pmb.port", String.valueOf(socket.getLocalPort()));
			DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
			SearchEvent search = new SearchEvent();
			search.setUserId(7);
			search.setSearchString("abc");

			search.setEventSource(UTEvent.UT_SOURCE_PEI);
			freshStart(null, null);
			UTEvent.utSendEvent(search);
			assertThrows(SocketTimeoutException.class, () -> socket.receive(packet));

			Files.createDirectories(dir.resolve("ptanalytics"));
			// The regex removes the UT_MODE, UNICAST_MODE and UNICAST_IP entries, with their
			// leading whitespace, so a file is loaded but still no datagram is expected.
			Files.writeString(dir.resolve("ptanalytics").resolve(UTEvent.PROPERTY_FILE),
					Files.readString(SHIPPED).replaceAll("\\s*<entry key=\"(UT_MODE|UNICAST_MODE|UNICAST_IP)\">.*</entry>", ""));
			freshStart("xp.openconfig", dir);
			UTEvent.utSendEvent(search);
			assertThrows(SocketTimeoutException.class, () -> socket.receive(packet));

			// With the shipped file loaded, a portal-source event is expected not to arrive, while
			// the same event with the PEI source below is expected to arrive.
			freshStart("xp.openconfig", Paths.get("config"));
			search.setEventSource(UTEvent.UT_SOURCE_PORTAL);
			UTEvent.utSendEvent(search);
			assertThrows(SocketTimeoutException.class, () -> socket.receive(packet));

			search.setEventSource(UTEvent.UT_SOURCE_PEI);
			UTEvent.utSendEvent(search);
			socket.receive(packet);
			// Only the received bytes, cut to the packet length, are deserialized and compared
			// with the sent event.
			UTEventTest.assertSameEvent(search,
					UTEvent.utDeserialize(Arrays.copyOf(packet.getData(), packet.getLength())));
		}
	}
}
