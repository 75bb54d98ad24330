/*
 * Stand-in for the Zendesk support SDK: its help-desk service can't be had here. It keeps the
 * settings and identity it is given, and the help center is a plain screen naming the articles
 * asked for.
 */
package zendesk.core;

public interface Identity {
}
