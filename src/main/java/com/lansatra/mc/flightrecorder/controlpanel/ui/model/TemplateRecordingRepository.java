package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.common.persistence.ISettingFetcher;
import com.lansatra.mc.common.persistence.PersistenceToolkit;
import com.lansatra.mc.common.persistence.Setting;
import com.lansatra.mc.common.persistence.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a set of RecordingTemplate's. These can be saved
 * or newly created and unsaved.
 * Also holds the currently selected template and has methods to add saved and
 * unsaved templates to the repository.
 */
public final class TemplateRecordingRepository {
	
	/**
	 * Registers a fetcher giving the persistence framework access to the
	 * repository's Setting.
	 */
	static {
		// Runs once when the class is loaded, letting the persistence framework reach the private
		// Setting of any instance.
		PersistenceToolkit.registerFetcher(TemplateRecordingRepository.class,
				new ISettingFetcher<TemplateRecordingRepository>() {
					@Override
					public Setting getSetting(TemplateRecordingRepository templateRecordingRepository) {
						return templateRecordingRepository.m_setting;
					}
				});
	}
	
	/**
	 * The Setting, which stores the saved recording templates.
	 */
	private final Setting m_setting = new Setting("templateRepository"); //$NON-NLS-1$
	
	/**
	 * The unsaved templates, that are created but not yet
	 * added to the saved templates.
	 */
	private final List<RecordingTemplate> m_unsavedTemplates = new ArrayList<RecordingTemplate>();

	/**
	 * Constructor.
	 */
	public TemplateRecordingRepository() {
	}
	
	/**
	 * Removes a specified RecordingTemplate from the repository.
	 * Template must be modifiable.
	 * 
	 * @param t the RecordingTemplate to remove.
	 */
	public void remove(RecordingTemplate t) {
		// The assert only runs when assertions are enabled, so an unmodifiable template is
		// otherwise removed like any other.
		assert t.isModifiable();
		// Membership in the unsaved list decides which list is used. A template found in neither
		// list is removed from nothing.
		if (isUnsaved(t)) {
			getUnsavedTemplates().remove(t);
		} else {
			getSavedTemplates().remove(t);
		}
	}
	
	/**
	 * Adds an RecordingTemplate to the appropriate collection.
	 * 
	 * @param t the RecordingTemplate to add.
	 * @param saved <code>true</code> if the template should be saved,
	 * <code>false</code> otherwise.
	 */
	public void add(RecordingTemplate t, boolean saved) {
		if (saved) {
			getSavedTemplates().add(t);
		} else {
			getUnsavedTemplates().add(t);
		}
	}
	
	/**
	 * Saves an unsaved RecordingTemplate by removing it from the
	 * unsaved templates collection and adding it to the saved
	 * templates collection.
	 * 
	 * @param template the unsaved RecordingTemplate to saved.
	 */
	public void saveTemplate(RecordingTemplate template) {
		// Only a template that was in the unsaved list is moved. Any other template is left where
		// it is.
		if (getUnsavedTemplates().remove(template)) {
			getSavedTemplates().add(template);
		}
	}
	
	/**
	 * Sets a selected RecordingTemplate as the active one, and also removes the active
	 * template from others.
	 * 
	 * @param selected the selected RecordingTemplate.
	 */
	public void setActive(RecordingTemplate selected) {
		// Clears every template first, so at most one template in the repository is active. The
		// selected template is marked active even if it is not in the repository.
		for (RecordingTemplate rt : getAllTemplates()) {
			rt.setActive(false);
		}
		selected.setActive(true);
	}
	
	/**
	 * If there is an active RecordingTemplate, returns that as the selected template.
	 * If not, returns the first saved template and sets that as active.
	 * 
	 * @return the selected RecordingTemplate, or <code>null</code> if there is none.
	 */
	public RecordingTemplate getActive() {
		// Saved templates are checked before unsaved ones, and the first active one found wins.
		for (RecordingTemplate rt : getAllTemplates()) {
			if (rt.isActive()) {
				return rt;
			}
		}
		// Fall back to the first saved template, if there is any
		if (getSavedTemplates().size() > 0) {
			// Side effect: a plain lookup can mark the first saved template as active.
			RecordingTemplate first = getSavedTemplates().get(0);
			first.setActive(true);
			return first;
		}
		return null;
	}
	
	/**
	 * Checks if a template other than the active one is using a specific name.
	 * 
	 * @param name the template name to check.
	 * @return <code>false</code> if there is a RecordingTemplate other than the active
	 * one with a name matching the 'name' parameter.
	 */
	public boolean isAllowedName(String name) {
		for (RecordingTemplate rt : getAllTemplates()) {
			// getActive is called again for each template, and it can set the first saved template
			// active. Templates are compared by identity, not by name.
			if (rt != getActive()) {
				if (name.equals(rt.getName())) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the RecordingTemplate's that are unsaved.
	 * 
	 * @return the RecordingTemplate's that are unsaved.
	 */
	private List<RecordingTemplate> getUnsavedTemplates() {
		return m_unsavedTemplates;
	}

	/**
	 * Returns the RecordingTemplate's that are saved.
	 * 
	 * @return the RecordingTemplate's that are saved.
	 */
	@SuppressWarnings("unchecked")
	private List<RecordingTemplate> getSavedTemplates() {
		// add, remove and saveTemplate change the list returned here, so they rely on it being the
		// list held by the Setting under "templates".
		return (List<RecordingTemplate>) m_setting.getChildObject("templates", //$NON-NLS-1$
				new Type(List.class, new Type[] {new Type(RecordingTemplate.class)}));
	}

	/**
	 * Returns a collection of all RecordingTemplate's from all
	 * RecordingTemplate collections put together.
	 * 
	 * @return all RecordingTemplate's.
	 */
	public List<RecordingTemplate> getAllTemplates() {
		// A new list on every call, holding saved templates first, then unsaved ones. Changing it
		// does not change the repository.
		ArrayList<RecordingTemplate> al = new ArrayList<RecordingTemplate>();
		al.addAll(getSavedTemplates());
		al.addAll(getUnsavedTemplates());
		return al;
	}
	
	/**
	 * Returns <code>true</code> if the specified recording template is
	 * unsaved, <code>false</code> otherwise.
	 * 
	 * @param template the recording template to check.
	 * @return <code>true</code> if the specified recording template is
	 * unsaved, <code>false</code> otherwise.
	 */
	public boolean isUnsaved(RecordingTemplate template) {
		// Uses equals on the unsaved list, the same test that remove and saveTemplate use.
		return m_unsavedTemplates.contains(template);
	}
}
