/*
 * A deferred step that launches ProvinceSelectedActivity through the command, carrying the
 * command's hierarchy and title as extras.
 */
package com.obrabex.libs.carins.service.location;

import android.content.Intent;

/**
 * Runs once the command's fragment is attached: opens the province screen for a result.
 */
class AddressSelectAction implements Runnable {
    private final LocationFacade.AddressCommand command;

    AddressSelectAction(LocationFacade.AddressCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        Intent intent = new Intent(command.hostActivity(), ProvinceSelectedActivity.class);
        intent.putExtra("selected_hierarchy", command.hierarchy);
        intent.putExtra("title", command.title);
        // The picked address comes back to the command under request code 1000, which is how its
        // result handling tells it apart.
        command.startActivityForResult(intent, 1000);
    }
}
