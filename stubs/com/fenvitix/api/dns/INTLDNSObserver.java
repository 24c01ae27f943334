// Stand-in for the INTL SDK core's INTLDNSObserver (outside code, not in the tree): the type INTLTools'
// native setter takes; nothing in the tree calls its members.
package com.fenvitix.api.dns;

public interface INTLDNSObserver {
}
