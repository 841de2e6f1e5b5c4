# Stand-in for the app's backend server: site attendance (read, save, submit), deactivation of resigned staff, site strength.
#
# Records: DB['site_attendance'] rows {employee_id, date (yyyy-MM-dd), attendance_status ('P'|'A'|'H'|''),
#   attendance_substitute (substitute's employee id or ''), attendance_reason, saved_by, submitted ('yes'|'no'), submitted_by}.
# Deactivation is kept on the employee record: status 'INACTIVE', deactivated_on, deactive_type, deactive_remark,
#   resign_reason, deactivated_by, replaced_by. An employee deactivated on a date is still listed on that date.
# Site strength limits: sites[].max_drivers / sites[].max_lcc (no limit when absent).
import json

from frame import action, ok, err, DB, find, today

STATUS_WORD = {'P': 'PRESENT', 'A': 'ABSENT', 'H': 'HOLIDAY'}
LCC_DESIGNATIONS = ('Lady Care', 'Lady Child Care')


def record(emp_id, date):
    return find(DB['site_attendance'], employee_id=emp_id, date=date)


def vehicle_of(emp_id):
    return next((v for v in DB['vehicles'] if emp_id and emp_id in (v['driver_id'], v['lcc_id'])), None)


def listed_on(e, date):
    """Employees of a site on a date: joined by then, and active or deactivated on/after that date."""
    doj = e.get('date_of_joining', '')
    if doj and doj != '0000-00-00' and doj > date:
        return False
    if e.get('status') == 'INACTIVE':
        return e.get('deactivated_on', '') >= date
    return True


def site_staff(site_seq, date):
    return [e for e in DB['employees'] if e['school_seq'] == site_seq and listed_on(e, date)]


def replaced_on(emp_id, date):
    """'yes' while a temporary replacement hired for the employee covers the date."""
    for h in DB.get('adhoc_hires', []):
        if h.get('hire_type') == 'REPLCMNT' and h.get('replcmnt_type') == 'TEMP' and h.get('replc_emp') == emp_id \
                and h.get('hired_on', '')[:10] <= date <= h.get('replc_till', ''):
            return 'yes'
    return 'no'


def json_rows(req):
    try:
        data = json.loads(req.f.get('json_data', ''))
        return data, data['attendance']
    except (ValueError, KeyError, TypeError):
        return None, None


@action('GET_EMPLOYEE_ATTENDANCE')
def get_employee_attendance(req):
    site_seq = req.f.get('site_seq', '').strip()
    date = req.f.get('date', '').strip() or today()
    if not site_seq:
        return err('MISSING_INPUT')
    if find(DB['sites'], school_seq=site_seq) is None:
        return err('INVALID_SITE')
    rows = []
    for e in site_staff(site_seq, date):
        rec = record(e['emp_id'], date) or {}
        v = vehicle_of(e['emp_id'])
        resigned = e.get('status') == 'INACTIVE' and e.get('deactivated_on') == date
        rows.append({'employee_id': e['emp_id'], 'first_name': e['first_name'], 'last_name': e['last_name'],
                     'designation': e['designation'], 'employee_id_org': e['employee_id_org'],
                     'vehicle_seq': v['vehicle_seq'] if v else '-1',
                     'registration_number': v['registration_number'] if v else '-',
                     'date_of_joining': e.get('date_of_joining') or '0000-00-00',
                     'attendance_status': STATUS_WORD.get(rec.get('attendance_status'), 'NOT_MARKED'),
                     'comment': rec.get('attendance_reason', ''),
                     'substitute_name': rec.get('attendance_substitute', ''),
                     'resignation_type': e.get('deactive_type', '') if resigned else '',
                     'resignation_remark': e.get('deactive_remark', '') if resigned else '',
                     'submit_status': 'SUBMITTED' if rec.get('submitted') == 'yes' else 'NOT_SUBMITTED',
                     'replace_status': replaced_on(e['emp_id'], date)})
    return ok(rows)


@action('GET_SITE_ATTENDANCE')
def get_site_attendance(req):
    site_seq, date = req.f.get('site_seq', '').strip(), req.f.get('attend_date', '').strip()
    if not site_seq or not date:
        return err('MISSING_INPUT')
    rows = []
    for e in site_staff(site_seq, date):
        rec = record(e['emp_id'], date)
        if rec is not None:
            rows.append({'employee_id': e['emp_id'],
                         'attendance_status': STATUS_WORD.get(rec['attendance_status'], 'NOT_MARKED'),
                         'sub_name': rec.get('attendance_substitute', ''), 'comment': rec.get('attendance_reason', '')})
    return ok(rows)


@action('SAVE_VEHICLE_ATTENDANCE')
def save_vehicle_attendance(req):
    data, rows = json_rows(req)
    if not rows:
        return err('MISSING_INPUT')
    staff = {e['emp_id'] for e in DB['employees']}
    for a in rows:
        if a.get('employee_id') not in staff or not a.get('date'):
            return err('INVALID_EMPLOYEE')
        if a.get('attendance_status', '') not in ('P', 'A', 'H', ''):
            return err('INVALID_STATUS')
        rec = record(a['employee_id'], a['date'])
        if rec and rec['submitted'] == 'yes':
            return err('ATTENDANCE_SUBMITTED')
    for a in rows:
        rec = record(a['employee_id'], a['date'])
        if rec is None:
            rec = {'employee_id': a['employee_id'], 'date': a['date'], 'submitted': 'no'}
            DB['site_attendance'].append(rec)
        rec.update({'attendance_status': a.get('attendance_status', ''),
                    'attendance_substitute': a.get('attendance_substitute', '') or '',
                    'attendance_reason': a.get('attendance_reason', '') or '', 'saved_by': str(data.get('emp_id', ''))})
    return ok()


@action('SUBMIT_VEHICLE_ATTENDANCE')
def submit_vehicle_attendance(req):
    data, rows = json_rows(req)
    if not rows:
        return err('MISSING_INPUT')
    staff = {e['emp_id'] for e in DB['employees']}
    if any(a.get('employee_id') not in staff or not a.get('date') for a in rows):
        return err('INVALID_EMPLOYEE')
    for a in rows:
        rec = record(a['employee_id'], a['date'])
        if rec is None:
            rec = {'employee_id': a['employee_id'], 'date': a['date'], 'attendance_status': '',
                   'attendance_substitute': '', 'attendance_reason': ''}
            DB['site_attendance'].append(rec)
        rec.update({'submitted': 'yes', 'submitted_by': req.f.get('employee_id', '')})
    return ok()


@action('DEACTIVATE_EMP')
def deactivate_emp(req):
    f = {k: req.f.get(k, '').strip() for k in ('emp_id', 'deactive_type', 'deactive_remark', 'emp_id_deact',
                                                 'emp_id_replace', 'deactive_on', 'resign_reason')}
    if not f['emp_id_deact'] or not f['deactive_type'] or not f['deactive_on']:
        return err('MISSING_INPUT')
    e = find(DB['employees'], emp_id=f['emp_id_deact'])
    if e is None:
        return err('INVALID_EMPLOYEE')
    if e.get('status') == 'INACTIVE':
        return err('ALREADY_DEACTIVATED')
    e.update({'status': 'INACTIVE', 'deactivated_on': f['deactive_on'], 'deactive_type': f['deactive_type'],
              'deactive_remark': f['deactive_remark'], 'resign_reason': f['resign_reason'],
              'deactivated_by': f['emp_id'], 'replaced_by': f['emp_id_replace']})
    return ok()


@action('CHECK_EMP_STRENGTH')
def check_emp_strength(req):
    s = find(DB['sites'], school_seq=req.f.get('school_seq', '').strip())
    if s is None:
        return err('INVALID_SITE')
    active = [e for e in DB['employees'] if e['school_seq'] == s['school_seq'] and e.get('status') != 'INACTIVE']

    def room(limit, designations):
        return 'YES' if limit is None or len([e for e in active if e['designation'] in designations]) < int(limit) else 'NO'
    return ok({'DRIVER': room(s.get('max_drivers'), ('Driver',)), 'LCC': room(s.get('max_lcc'), LCC_DESIGNATIONS)})
