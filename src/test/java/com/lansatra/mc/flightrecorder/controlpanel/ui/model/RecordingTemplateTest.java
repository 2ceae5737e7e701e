/*
 * Checks how RecordingTemplate keeps options by their dotted full key path. It also checks that
 * createClone gives an independent copy and that toRecordingSettings turns options into
 * EventTypeSetting arrays while dropping whatever the local JVM's flight recorder service does not
 * know. The last test checks how JvmEventProperties picks options by the flags in an event's
 * metadata, using a proxy service. The option and serverOption helpers are package-visible so that
 * TemplateComparisonTest can reuse them.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport;
import com.lansatra.mc.rjmx.flr.EventTypeMetadata;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.Option;
import com.lansatra.mc.rjmx.flr.OptionMetaData;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RecordingTemplateTest {

	/**
	 * Builds a client-side template option from a dotted path such as "jdk.ThreadSleep.enabled",
	 * where the last segment is the setting and the rest names the event.
	 */
	static RecordingOption option(String path, String value) {
		RecordingOption option = new RecordingOption();
		option.setFullKeyPath(path);
		option.setValue(value);
		return option;
	}

	/**
	 * Builds a server-side option whose metadata carries only the key.
	 */
	static Option serverOption(String key, Object value) {
		return new Option(new OptionMetaData(key), value);
	}

	@Test
	void optionsAreSetByKeyPathRemovedAndFound() {
		RecordingTemplate template = new RecordingTemplate();
		template.setOption(option("jdk.ThreadSleep.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(option("jdk.ThreadSleep.threshold", "20 ms")); //$NON-NLS-1$ //$NON-NLS-2$
		// Setting the same path a second time replaces the earlier option instead of adding one,
		// so the count stays at 2 and the value read back is "false".
		template.setOption(option("jdk.ThreadSleep.enabled", "false")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, template.getOptions().size());
		assertEquals("false", template.findOption("jdk.ThreadSleep.enabled").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

		// Removal matches on the key path alone, so the option passed in needs no value.
		template.removeOption(option("jdk.ThreadSleep.enabled", null)); //$NON-NLS-1$
		assertNull(template.findOption("jdk.ThreadSleep.enabled")); //$NON-NLS-1$
		assertEquals(1, template.getOptions().size());
	}

	@Test
	void cloneChangesWithoutChangingItsOriginal() {
		RecordingTemplate template = new RecordingTemplate();
		template.setName("original"); //$NON-NLS-1$
		template.setOption(option("jdk.ThreadSleep.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$

		RecordingTemplate clone = template.createClone();
		clone.setName("clone"); //$NON-NLS-1$
		clone.findOption("jdk.ThreadSleep.enabled").setValue("false"); //$NON-NLS-1$ //$NON-NLS-2$
		clone.setOption(option("jdk.FileRead.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals("original", template.getName()); //$NON-NLS-1$
		assertEquals("true", template.findOption("jdk.ThreadSleep.enabled").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, template.getOptions().size());
	}

	@Test
	void recordingSettingsLeaveOutOptionsThatTheJvmDoesNotKnow() throws IOException {
		RecordingTemplate template = new RecordingTemplate();
		template.setOption(option("jdk.ThreadSleep.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(option("jdk.ThreadSleep.threshold", "5 ms")); //$NON-NLS-1$ //$NON-NLS-2$
		// The test expects the CPULoad threshold and the unknown event to be left out, so only the
		// two ThreadSleep options remain in one setting.
		template.setOption(option("jdk.CPULoad.threshold", "5 ms")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(option("no.such.Event.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$

		EventTypeSetting[] settings = template.toRecordingSettings(TestSupport.localJvm().getFlightRecorderService());
		assertEquals(1, settings.length);
		// The dotted event path "jdk.ThreadSleep" appears in the metadata with slashes, as
		// "jdk/ThreadSleep".
		assertEquals("jdk/ThreadSleep", settings[0].getMetaData().getPath()); //$NON-NLS-1$
		// Properties is used as a plain key-to-value map of the setting's options, and its size of
		// 2 shows that nothing beyond enabled and threshold was carried over.
		Properties values = new Properties();
		for (Option option : settings[0].getConfigurableOptions()) {
			values.put(option.getMetaData().getKey(), option.getValue());
		}
		assertEquals("true", values.get("enabled")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("5 ms", values.get("threshold")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, values.size());
	}

	@Test
	void eventPropertiesKeepOptionsByTheMetadataFlags() {
		// The metadata says the event is not timed and is requestable, and it gives the stack
		// trace flag as the String "true" rather than a Boolean.
		EventTypeMetadata event = new EventTypeMetadata("x/Event", new Option[] { //$NON-NLS-1$
				serverOption("isTimed", Boolean.FALSE), serverOption("isRequestable", Boolean.TRUE), //$NON-NLS-1$ //$NON-NLS-2$
				serverOption("isStackTraceAvailable", "true")}); //$NON-NLS-1$ //$NON-NLS-2$
		// The settings are held in a final array so that the proxy's lambda can capture them.
		final EventTypeSetting[] current = {new EventTypeSetting(event, new Option[] {serverOption("enabled", "true"), //$NON-NLS-1$ //$NON-NLS-2$
				serverOption("threshold", "1 ms"), serverOption("requestPeriod", "1 s"), serverOption("stacktrace", "true"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				serverOption("other", "1")})}; //$NON-NLS-1$ //$NON-NLS-2$
		// Every method called on this proxy returns the same settings array, whatever its name or
		// arguments.
		IFlightRecorderService service = (IFlightRecorderService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IFlightRecorderService.class}, (proxy, method, args) -> current);

		JvmEventProperties properties = new JvmEventProperties(service);
		assertEquals(event, properties.getEventMetaData("x.Event.enabled")); //$NON-NLS-1$
		assertNotNull(properties.getProperty("x.Event.requestPeriod")); //$NON-NLS-1$
		// The test expects threshold to be dropped because isTimed is FALSE, and requestPeriod to
		// be kept because isRequestable is TRUE. It also expects stacktrace to be dropped although
		// its flag is the string "true", and "other" to be dropped as well. That leaves enabled
		// and requestPeriod, which is the 2 that toProperties reports.
		assertNull(properties.getProperty("x.Event.threshold")); //$NON-NLS-1$
		assertNull(properties.getProperty("x.Event.stacktrace")); //$NON-NLS-1$
		assertNull(properties.getProperty("x.Event.other")); //$NON-NLS-1$
		assertEquals(2, properties.toProperties().size());
	}
}
