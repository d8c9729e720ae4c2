// Stand-in of the platform API (kd.bos): multi-language text value
package kd.bos.dataentity.entity;

public interface ILocaleString {
}
