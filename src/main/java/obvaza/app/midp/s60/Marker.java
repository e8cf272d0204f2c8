/*
 * Empty class; a History event carrying one makes RegistrationForm show itself.
 */
package obvaza.app.midp.s60;

class Marker {

	Marker() {
	}
}
