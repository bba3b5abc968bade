/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.dralerix.shamvpn;

public final class MyApplication_ComponentTreeDeps {
}
