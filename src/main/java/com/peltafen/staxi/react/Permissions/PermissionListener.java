package com.peltafen.staxi.react.Permissions;

/**
 * An activity that forwards its permission and activity results to a PermissionsManager.
 */
public interface PermissionListener {
    void attach(PermissionsManager permissionsManager);
}
