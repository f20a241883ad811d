/*
 * Adds an abstract layer over Configurable that declares no members of its own.
 */
package FenreRo;

public abstract class BaseConfigurable extends Configurable
{
}
