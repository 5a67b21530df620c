package com.quadazo.spanishpeaks.model;

import java.io.Serializable;

/**
 * A guest listed on a reservation (Relationship "guests"); the app reads none of its fields.
 */
public class Guest implements Serializable {
}
