/*
 * Result holder with a single flag, changeStore, and no logic.
 */
package com.priberix.pop.model;

public class CheckChangeStoreResponse {
    public boolean changeStore;
}
