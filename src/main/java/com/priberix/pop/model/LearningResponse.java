/*
 * Result holder carrying a single URL string and nothing else.
 */
package com.priberix.pop.model;

public class LearningResponse {
    public String url;
}
