// Stand-in for the library's PacketObject: a client-side object that can be removed.
package me.solrovo.api.entity.depend;

public abstract class PacketObject {
    public abstract void remove();
}
