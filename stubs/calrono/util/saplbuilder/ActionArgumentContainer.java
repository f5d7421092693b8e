/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.util.saplbuilder;

/** The arguments of an action; the desktop's actions take none. */
public class ActionArgumentContainer
{
}
