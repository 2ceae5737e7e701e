/*
 * Checks how a running recording's settings are compared with a template and how the closest
 * template is chosen from a repository. compareSettingsToTemplate counts options that are equal,
 * different, found only in the template and found only on the server. isMoreEqual ranks two such
 * results one count at a time. The findTemplate helper starts a real recording, runs
 * TemplateRepositoryToolkit.findTemplate on it, and the last three tests check which template
 * becomes active depending on how many thresholds differ.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import static com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplateTest.serverOption;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.rjmx.flr.EventTypeMetadata;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.Option;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jdk.jfr.Recording;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;

class TemplateComparisonTest {
	/**
	 * Each template built here sets three options for each of these four events, which gives the
	 * 12 options expected in the last test.
	 */
	private static final String[] EVENTS = {"ThreadSleep", "JavaMonitorWait", "ThreadPark", "FileRead"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Builds a server setting whose metadata has only a path and no options of its own.
	 */
	private static EventTypeSetting setting(String path, Option ... options) {
		return new EventTypeSetting(new EventTypeMetadata(path, new Option[0]), options);
	}

	@Test
	void comparisonCountsEqualDifferentLackingAndAddedOptions() throws IOException {
		RecordingTemplate template = new RecordingTemplate();
		template.setOption(RecordingTemplateTest.option("jdk.ThreadSleep.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(RecordingTemplateTest.option("jdk.ThreadSleep.threshold", "20 ms")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(RecordingTemplateTest.option("jdk.JavaMonitorWait.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		// Compared with the template, ThreadSleep enabled is equal and its threshold differs (20
		// ms against 10 ms). JavaMonitorWait enabled exists only in the template, while
		// ThreadSleep stacktrace and all of FileRead exist only on the server.
		EventTypeSetting[] settings = {
				setting("jdk/ThreadSleep", serverOption("enabled", "true"), serverOption("threshold", "10 ms"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						serverOption("stacktrace", "true")), //$NON-NLS-1$ //$NON-NLS-2$
				setting("jdk/FileRead", serverOption("enabled", "true"))}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		TemplateComparisonResult result = TemplateComparisonToolkit.compareSettingsToTemplate(settings, template,
				TestSupport.localJvm().getFlightRecorderService());
		assertEquals(1, result.getEqualPropertiesCount());
		assertEquals(1, result.getDifferentPropertiesCount());
		assertFalse(result.isCompleteMatch());
		// The greedy regex removes everything up to the last "[" and the first field inside it,
		// leaving the four counts. These are equal 1, different 1, then 1 for the template-only
		// JavaMonitorWait option and 2 for the two server-only options.
		assertEquals("[1,1,1,2]", result.toString().replaceAll(".*\\[[^,]*,", "[")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// There is one updated setting for each server event, ThreadSleep and FileRead.
		assertEquals(2, result.getUpdatedSettings().length);
		// JavaMonitorWait has no server setting, so it is the one removed setting.
		assertEquals("jdk/JavaMonitorWait", result.getRemovedSettings()[0].getMetaData().getPath()); //$NON-NLS-1$
	}

	/**
	 * Each count other than equal becomes a setting holding that many of the three options, taken
	 * with copyOf. A count of 0 gives an empty setting, and counts above 3 cannot be expressed.
	 */
	private static TemplateComparisonResult result(int equal, int different, int lacking, int added) {
		TemplateComparisonResult result = new TemplateComparisonResult(new RecordingTemplate());
		result.addEqualPropertiesCount(equal);
		Option[] options = {serverOption("a", "1"), serverOption("b", "1"), serverOption("c", "1")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		result.addDifferingProperties(setting("d", java.util.Arrays.copyOf(options, different))); //$NON-NLS-1$
		result.addLackingProperties(setting("l", java.util.Arrays.copyOf(options, lacking))); //$NON-NLS-1$
		result.addAddedProperties(setting("a", java.util.Arrays.copyOf(options, added))); //$NON-NLS-1$
		return result;
	}

	@Test
	void moreEqualRanksEqualThenDifferentThenLackingThenAdded() {
		// These cases trace a ranking in order. More equal options wins first (2 against 1,
		// whatever the rest). On a tie, fewer different wins (1 against 2), then fewer lacking (1
		// against 2), then fewer added (1 against 2). Identical counts are not more equal in
		// either direction.
		assertTrue(result(2, 3, 3, 3).isMoreEqual(result(1, 0, 0, 0)));
		assertTrue(result(1, 1, 3, 3).isMoreEqual(result(1, 2, 0, 0)));
		assertTrue(result(1, 1, 1, 3).isMoreEqual(result(1, 1, 2, 0)));
		assertTrue(result(1, 1, 1, 1).isMoreEqual(result(1, 1, 1, 2)));
		assertFalse(result(1, 1, 1, 1).isMoreEqual(result(1, 1, 1, 1)));
		assertFalse(result(1, 0, 0, 0).isMoreEqual(result(2, 3, 3, 3)));
	}

	/**
	 * Finds the template for a recording of this JVM with enabled, threshold and stack trace set
	 * for four events, in a repository holding the given template.
	 */
	private static TemplateRecordingRepository findTemplate(RecordingTemplate template) throws IOException {
		// The jdk.jfr Recording constructor takes "event#setting" keys, unlike the dotted paths of
		// a template.
		Map<String, String> settings = new HashMap<String, String>();
		for (String event : EVENTS) {
			settings.put("jdk." + event + "#enabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			settings.put("jdk." + event + "#threshold", "20 ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			settings.put("jdk." + event + "#stackTrace", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		TemplateRecordingRepository repository = new TemplateRecordingRepository();
		// The template is added as saved, so before the search it is the only template in the
		// repository.
		repository.add(template, true);
		try (Recording recording = new Recording(settings)) {
			recording.setName("matched"); //$NON-NLS-1$
			recording.start();
			JvmModel jvmModel = TestSupport.localJvm();
			// The search runs while the recording is still running, and its outcome is read
			// afterwards from the repository's active template.
			TemplateRepositoryToolkit.findTemplate(repository, jvmModel, TestSupport.recording(jvmModel, "matched")); //$NON-NLS-1$
		}
		return repository;
	}

	/**
	 * @return a template with the options of the recording in findTemplate, the first
	 *         differentThresholds thresholds changed.
	 */
	private static RecordingTemplate template(int differentThresholds) {
		// The base comes from TemplateRecordingRepositoryTest, so it is named "base" and is
		// modifiable.
		RecordingTemplate template = TemplateRecordingRepositoryTest.template("base"); //$NON-NLS-1$
		for (int i = 0; i < EVENTS.length; i++) {
			template.setOption(RecordingTemplateTest.option("jdk." + EVENTS[i] + ".enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			template.setOption(RecordingTemplateTest.option("jdk." + EVENTS[i] + ".threshold", //$NON-NLS-1$ //$NON-NLS-2$
					i < differentThresholds ? "1 s" : "20 ms")); //$NON-NLS-1$ //$NON-NLS-2$
			template.setOption(RecordingTemplateTest.option("jdk." + EVENTS[i] + ".stacktrace", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return template;
	}

	@Test
	void completeMatchIsMadeActive() throws IOException {
		// With no difference the test expects the very same template to become active and no
		// template to be added.
		RecordingTemplate template = template(0);
		TemplateRecordingRepository repository = findTemplate(template);
		assertSame(template, repository.getActive());
		assertEquals(1, repository.getAllTemplates().size());
	}

	@Test
	void nearMatchIsCopiedWithTheRecordingsValues() throws IOException {
		// With one differing threshold the test expects a copy named after "base" and marked
		// unsaved, with the recording's 20 ms in place of 1 s.
		TemplateRecordingRepository repository = findTemplate(template(1));
		RecordingTemplate copy = repository.getActive();
		assertEquals(NLS.bind(Messages.RECORDING_TEMPLATE_COPY_NAME, "base"), copy.getName()); //$NON-NLS-1$
		assertEquals("20 ms", copy.findOption("jdk.ThreadSleep.threshold").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(repository.isUnsaved(copy));
	}

	@Test
	void distantTemplateGivesANewTemplate() throws IOException {
		// With two differing thresholds the test expects a new template named after the recording.
		// It holds 4 events times 3 options, so options the JVM has but the recording did not set,
		// such as CPULoad, are not included.
		TemplateRecordingRepository repository = findTemplate(template(2));
		RecordingTemplate created = repository.getActive();
		assertEquals(NLS.bind(Messages.RECORDING_TEMPLATE_LOADED_NAME, "matched"), created.getName()); //$NON-NLS-1$
		assertEquals(12, created.getOptions().size());
		assertNull(created.findOption("jdk.CPULoad.enabled")); //$NON-NLS-1$
	}
}
