package com.quadazo.spanishpeaks.model;

import java.io.Serializable;

/**
 * An event of the older EventResponse / PushEvent payloads; the app reads none of its fields.
 */
public class OEvent implements Serializable {
}
