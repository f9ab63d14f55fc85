// Stands in for RxPermissions' Permission (com.tbruyelle.rxpermissions2.Permission): name and granted.
package app.permissions.rx

class Permission(val name: String, val granted: Boolean)
