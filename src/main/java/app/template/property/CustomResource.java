/*
 * Holds the two Resources and package-name pairs of a ResourceManager and resolves identifiers
 * against the target package first, falling back to the app's own.
 */
package app.template.property;

import android.content.res.Resources;

import app.resource.ResourceManager;

/**
 * The resources a TemplateProperty looks plurals up in: the watch face's own package (custom)
 * first, then this app's.
 */
public class CustomResource {
    public boolean enabled;
    public Resources customResources;
    public String customPackage;
    public Resources resources;
    public String packageName;

    public CustomResource(ResourceManager manager) {
        customResources = manager.targetResources;
        customPackage = manager.targetPackage;
        resources = manager.appResources;
        packageName = manager.packageName;
        // getIdentifier does not consult enabled and reads customResources directly, so enabled
        // has to be checked before calling it when there are no target resources.
        enabled = customResources != null;
    }

    /**
     * The id of the named resource of that type, custom first; 0 when neither package has it.
     */
    public int getIdentifier(String name, String type) {
        int id = customResources.getIdentifier(name, type, customPackage);
        // On Android, 0 means not found, and only that triggers the app-package lookup; a name
        // present in both packages resolves to the target's id.
        if (id == 0) {
            id = resources.getIdentifier(name, type, packageName);
        }
        return id;
    }
}
