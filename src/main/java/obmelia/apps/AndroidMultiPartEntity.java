/*
 * Declares an empty public class with no fields or methods.
 */
package obmelia.apps;

public class AndroidMultiPartEntity {

}
