/*
 * Implements ListenerBase without declaring any members of its own.
 */
package obvaza.app.midp.s60;

import obvaza.dict.midp.ListenerBase;

class PlaceholderListener implements ListenerBase
{
}
