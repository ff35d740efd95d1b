/*
 * Reuses every setting of CMNetVHFConfiguration unchanged for the view-based adapters.
 */
package br.com.ixritro.sync.driver;

public class CMNetVHFViewConfiguration extends CMNetVHFConfiguration {

}
