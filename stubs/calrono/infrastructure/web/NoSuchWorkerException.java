/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.infrastructure.web;

public class NoSuchWorkerException extends Exception
{
	private static final long serialVersionUID = 1L;
}
