// Stand-in for the Enhydra Shark workflow engine (not the real engine): the XPDL package of a process definition.
package org.enhydra.shark.xpdl.elements;

public class Package {
}
